/*
 * Declares an empty package-private class that has no members.
 */
package jp.fenretor.t4m;

class LinesAnalizerClosure {}
