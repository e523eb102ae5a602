package com.fenvetix.liveness;

public final class R {}
