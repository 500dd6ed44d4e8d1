/*
 * Declares an empty public class with no fields or methods.
 */
package net.kk.finddoctor.user.db;

public class SPFData {
}
