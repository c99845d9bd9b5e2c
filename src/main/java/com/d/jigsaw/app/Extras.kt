/*
 * App-wide constants for analytics event names, the external folder, per-format ad switches,
 * billing product ids, native ad frequency and coin prices and rewards.
 */
package com.d.jigsaw.app

const val TAGG = "BlaBla"
const val Y_EVENT_NAME = "buttonPress"
const val Y_BUTTON_KEY = "button"
const val EXTERNAL_FOLDER_NAME = "Puzzles"

const val REWARDED_OFF = false
const val INTERSTITIAL_OFF = false
const val BANNER_OFF = false
const val NATIVE_OFF = false
const val APP_OPEN_OFF = false
/**
 * Product ids also serve directly as Prefs keys through isBought and setIsBought.
 */
const val NO_ADS_PRODUCT_ID = "disable_ads"
const val INFINITE_LIVES_PRODUCT_ID = "infinite_coins"

const val SHOW_NATIVE_AD_EVERY = 7
const val COINS_PRICE_FOR_UNLOCKING_PUZZLE = 20
const val COINS_PRICE_FOR_HINT = 10
const val COINS_REWARD_FOR_REWARDED_VIDEO = 20
const val COINS_REWARD_FOR_SOLVING_PUZZLE = 20
