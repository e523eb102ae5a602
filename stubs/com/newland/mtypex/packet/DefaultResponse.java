// Stand-in for the Newland device SDK (no registry serves it): the answer of a command that returns nothing but its status.
package com.newland.mtypex.packet;

@ResponseEntity
public class DefaultResponse extends AbstractResponse {
}
