package com.landicorp.android.landibandb3sdk;

public final class R
{

}
