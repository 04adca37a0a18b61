package com.naver.plug.cafe.ui.article.holder;

/**
 * A list row holder that lets go of its images when the list moves its row to the scrap heap.
 */
public interface RecyclableHolder {
    /**
     * Called when the list scraps the row; the holder may be bound again afterwards.
     */
    void recycle();
}
