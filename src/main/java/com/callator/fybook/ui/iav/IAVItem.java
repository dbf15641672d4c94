/*
 * Holds one grid entry: its file name, its image bytes once loaded, and the previous name Refresh
 * uses to match renames; an empty name marks the add tile.
 */
package com.callator.fybook.ui.iav;

import bht.java.base.common.MediaFile;

public class IAVItem {
    public String m_sFna = "";
    public byte[] m_bf = null;
    public String m_sOldFna = "";

    public IAVItem(String sFna,String sOldFna){
        m_sFna  = sFna;
        m_sOldFna = sOldFna;
    }

    public IAVItem(String sFna ,byte[] bf){
        m_sOldFna = sFna;
        m_sFna = sFna;
        m_bf = bf;
    }

    public int GetType() {
        return MediaFile.GetType(m_sFna);
    }
}
