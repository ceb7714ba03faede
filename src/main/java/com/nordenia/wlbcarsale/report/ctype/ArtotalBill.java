/*
 * Inherits every behaviour of MsgBillParent unchanged, adding no members.
 */
package com.nordenia.wlbcarsale.report.ctype;

public class ArtotalBill extends MsgBillParent {
}
