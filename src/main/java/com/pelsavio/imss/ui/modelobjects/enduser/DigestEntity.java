package com.pelsavio.imss.ui.modelobjects.enduser;

/**
 * The parts of a decrypted digest message, filled by the native EndUserBE.decryptMsgString; no Java
 * code reads it yet.
 */
public class DigestEntity {
}
