/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralvafen.life.ps.pspolicyloan;

public class PolilcyLoanDisposal {}
