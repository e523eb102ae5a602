// Stand-in for the Newland device SDK (no registry serves it): base of the EMV command packages that an EmvPackageCodec encodes and decodes.
package com.newland.mtype.module.common.emv;

public abstract class AbstractEmvPackage {
}
