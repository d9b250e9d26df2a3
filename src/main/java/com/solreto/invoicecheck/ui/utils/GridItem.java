/*
 * Plain holder that pairs a Bitmap with a web URL string through getters and setters.
 */
package com.solreto.invoicecheck.ui.utils;

import android.graphics.Bitmap;

public class GridItem {
	//地址栏头
    private Bitmap bitmap;
    //web服务地址
    private String webUrl;
    
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public String getWebUrl() {
		return webUrl;
	}
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
	
}
