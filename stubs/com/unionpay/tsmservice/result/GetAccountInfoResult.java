// Stand-in for the UnionPay TSM service client (no registry serves it): the account's data,
// as UPTsmCallback reads it from the service's answer. Called members only.
package com.unionpay.tsmservice.result;

public class GetAccountInfoResult {
}
