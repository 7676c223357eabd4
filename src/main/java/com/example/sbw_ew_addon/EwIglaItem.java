package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.item.gun.launcher.IglaItem;

/** EW Igla (sbw_ew_addon:ew_igla): SBW's Igla with the EW ammo types; shoots with the inherited IglaItem.shoot. */
public class EwIglaItem extends IglaItem {
}
