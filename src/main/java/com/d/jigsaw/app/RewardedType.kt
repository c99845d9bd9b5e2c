package com.d.jigsaw.app

/**
 * What MainActivity.reward() does once a rewarded ad (or a menu action) pays out.
 */
enum class RewardedType {
    None,
    UnlockImage,
    SaveToGallery,
    SaveToGalleryAndReturnToGallery,
    SetAsWallpaper,
    SetAsWallpaperAndReturnToGallery,
    GetCoinsForRewarded,
    GetX3CoinsForRewarded
}
