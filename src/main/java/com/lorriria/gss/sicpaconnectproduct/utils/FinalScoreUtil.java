/*
 * Maps a numeric final score to a reporting context value and decides whether a reported product
 * counts as a reported non-conformity.
 */
package com.lorriria.gss.sicpaconnectproduct.utils;

import com.lorriria.gss.sicpaconnectproduct.model.ReportingContext;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.ProductFieldStatus;

public class FinalScoreUtil {

  public static String getReportContextFromFinalScore(int finalScore) {
    // For example, -4 gives the genuine context, -1 the detected non-conformity context, and any
    // unlisted score such as 5 or -10 the default context.
    switch (finalScore) {
      case -9:
      case -8:
      case -6:
      case -5:
      case -2:
      case 0:
        return ReportingContext.CONTEXT_FAKE.getValue();

      case -7:
        return ReportingContext.CONTEXT_NONCONFORMITY_REPORTED.getValue();

      case -4:
      case -3:
      case 1:
      case 2:
      case 3:
      case 4:
        return ReportingContext.CONTEXT_GENUINE.getValue();

      case -1:
        return ReportingContext.CONTEXT_NONCONFORMITY_DETECTED.getValue();

      case -99: // whistle blowing
        return ReportingContext.CONTEXT_WHISTLE_BLOWING.getValue();

      default:
        return ReportingContext.CONTEXT_DEFAULT.getValue();
    }
  }

  /**
   * True only for REPORTED status with a score outside the fake set and -1. REPORTED with -7 or 3
   * gives true, and REPORTED with -2 gives false.
   */
  public static boolean hasNonConformityReported(int productAlarmStatus, int finalScore) {
    return (productAlarmStatus == ProductFieldStatus.REPORTED.getValue()
        && finalScore != 0 && finalScore != -2
        && finalScore != -8 && finalScore != -9 && finalScore != -5
        && finalScore != -6 && finalScore != -1);
  }
}
