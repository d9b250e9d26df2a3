package com.solreto.invoicecheck.android;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
