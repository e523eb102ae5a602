// Stand-in for the Newland device SDK (no registry serves it): base of the value objects that travel as TLV with DeclareField fields.
package com.newland.mtype.module.common.healthmanage;

public abstract class AbstractTlvPackage {
}
