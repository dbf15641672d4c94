/*
 * Holds one settings row: the icon resource id, which also selects the row's action, plus its
 * title and value texts.
 */
package com.callator.fybook.ui.setting;

public class SettingItem
{
    public int m_nIcon = 0;
    public String m_sName = "";
    public String m_sValue = "";

    public SettingItem() {}

    public SettingItem(int nIcon, String sName, String sValue)
    {
        this.m_nIcon = nIcon;
        this.m_sName = sName;
        this.m_sValue = sValue;
    }
}
