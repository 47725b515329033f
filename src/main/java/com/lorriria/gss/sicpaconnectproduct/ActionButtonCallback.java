package com.lorriria.gss.sicpaconnectproduct;

import com.lorriria.gss.sicpaconnectproduct.model.SelectorField;

/**
 * Called when the tile of a product type is tapped.
 */
public interface ActionButtonCallback {
    /**
     * Receives the SelectorField behind the tapped tile.
     */
    void onClickProductField(SelectorField field);
}
