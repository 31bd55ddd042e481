package com.pelsavio.imss.ui.modelobjects.quarantines;

/**
 * A user's quarantine summary, filled by the native EndUserBE.getSpamSummary; no Java code reads it
 * yet.
 */
public class EuqSummary {
}
