package com.app.snapdrug.Items;

/**
 * The element type FaqsRecyclerAdapter declares its list with.
 */
public class FeedItem {
}
