// Stand-in for the UnionPay TSM service client (no registry serves it): the associated applications,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

public class GetAssociatedAppResult {
}
