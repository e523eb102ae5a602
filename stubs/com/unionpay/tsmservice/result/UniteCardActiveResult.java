// Stand-in for the UnionPay TSM service client (no registry serves it): the answer of a card activation,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

public class UniteCardActiveResult {
}
