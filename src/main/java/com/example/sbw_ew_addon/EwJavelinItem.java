package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.item.gun.launcher.JavelinItem;

/** EW Javelin (sbw_ew_addon:ew_javelin): SBW's Javelin with the EW ammo types; shoots with the inherited JavelinItem.shoot. */
public class EwJavelinItem extends JavelinItem {
}
