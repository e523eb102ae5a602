package com.fenvetix.cardwatch.common;
