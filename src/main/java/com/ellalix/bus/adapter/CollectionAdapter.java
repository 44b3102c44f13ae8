package com.ellalix.bus.adapter;

/**
 * 收藏的adapter
 *
 */
public class CollectionAdapter {
}
