package com.elririx.claysdk;

public final class BuildConfig {
}
