package net.kk.finddoctor.user;

public final class BuildConfig {

	public static final boolean DEBUG = true;
}
