/*
 * Single-method callback reporting a list row by its Entity, not its position.
 */
package com.vellanex.shixin.view.listener;

import com.vellanex.shixin.entity.Entity;

/**
 * 列表行点击
 */
public interface OnListViewClickListener {
    void onClick(Entity entity);
}
