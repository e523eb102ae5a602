package com.landicorp.android.ldlklsdkcontroller;

public final class R {
}
