/*
 * Caches one value with an expiry: saveCache stores it and sets the expiry to now plus mCacheTime
 * of mCacheUnit (300 seconds by default), and getCache returns it only before that moment,
 * otherwise null.
 */
package com.privovio.kotlinbackendlib.OkHttpService.Variable

import java.util.Calendar

// 快取資料管理
class CacheManager<CacheData> {
	constructor()
	
	constructor(cacheTime: Int) {
		mCacheTime = cacheTime
	}
	
	constructor(cacheTime: Int, cacheUnit: Int) {
		mCacheUnit = cacheUnit
		mCacheTime = cacheTime
	}
	
	// 快取資料
	private var mCacheData: CacheData? = null
	// 快取時間的單位預設是秒
	private var mCacheUnit = Calendar.SECOND
	// 快取的時間
	private var mCacheTime = 300
	// 快取紀錄的時間
	private var mTimeStamp: Calendar = Calendar.getInstance()
	
	/**
	 * Takes the unit first, unlike the constructor, and affects only expiries set by later saves.
	 */
	@Synchronized
	fun setCacheTime(cacheUnit: Int, cacheTime: Int) {
		mCacheUnit = cacheUnit
		mCacheTime = cacheTime
	}
	
	@Synchronized
	fun getCache(): CacheData? {
		val now = Calendar.getInstance()
		// Before any saveCache the expiry is the construction time, so this yields null.
		return if (now.before(mTimeStamp)) {
			mCacheData
		}
		else {
			null
		}
	}
	
	@Synchronized
	fun saveCache(response: CacheData?) {
		mCacheData = response
		val now = Calendar.getInstance()
		now.add(mCacheUnit, mCacheTime)
		mTimeStamp = now
	}
}
