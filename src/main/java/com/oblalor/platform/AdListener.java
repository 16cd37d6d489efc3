/*
 * Callbacks for AppPlatform's ad loading, with banner data and corner icon data reported
 * separately.
 */
package com.oblalor.platform;

import com.oblalor.business.model.PositionListResponse;

public interface AdListener {
	/**
	 * 广告数据载入完毕
	 */
	public void onAdLoaded(PositionListResponse response);
	
	/**
	 * 角标广告数据载入完毕
	 */
	public void onAdIconLoaded(PositionListResponse response);
}
