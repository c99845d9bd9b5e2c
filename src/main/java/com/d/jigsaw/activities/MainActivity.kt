/*
 * MainActivity runs the whole game in one activity: onCreate builds the StartVc, GalleryVc,
 * PuzzleVc and ShopVc objects, sets each up, wires the toolbar and starts observers. Navigation
 * writes a target into destinationScreen and calls showNextScreen, which shows one of them, hides
 * the others, records currentScreen and clears the target to None. show() can send the switch
 * through an interstitial, and the ad callbacks finish it. Rewarded and menu actions share
 * curRewardedType: the action is stored first, then reward() runs it when the ad rewards, or at
 * once for menu items. Billing details and JigsawApp.prefs drive shop prices, coin text and
 * whether ad and coin-buying notices stay visible.
 */
package com.d.jigsaw.activities

import android.Manifest
import android.app.WallpaperManager
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.d.jigsaw.R
import com.d.jigsaw.ads.BannerActivity
import com.d.jigsaw.ads.InterAdManager
import com.d.jigsaw.ads.InterCallback
import com.d.jigsaw.ads.RewardedAdManager
import com.d.jigsaw.ads.RewardedCallback
import com.d.jigsaw.app.COINS_REWARD_FOR_REWARDED_VIDEO
import com.d.jigsaw.app.Difficulty
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.RewardedType
import com.d.jigsaw.app.Screen
import com.d.jigsaw.billing.BillingViewModel
import com.d.jigsaw.controllers.GalleryVc
import com.d.jigsaw.controllers.PuzzleVc
import com.d.jigsaw.controllers.ShopVc
import com.d.jigsaw.controllers.StartVc
import com.d.jigsaw.dialogs.DifficultyDialog
import com.d.jigsaw.dialogs.MenuDialog
import com.d.jigsaw.dialogs.NotEnoughCoinsDialog
import com.d.jigsaw.util.AssetPreview
import com.d.jigsaw.util.clickSound
import com.d.jigsaw.util.hasStoragePermissions
import com.d.jigsaw.util.isStoragePermissionsGranted
import com.d.jigsaw.util.moreApps
import com.d.jigsaw.util.rate
import com.d.jigsaw.util.requestStoragePermission
import com.d.jigsaw.viewModel.MainActivityVm
import java.io.IOException

/**
 * Implements the ad and dialog callback interfaces so InterAdManager, RewardedAdManager and the
 * three dialogs call back straight into this activity, which they receive as their callback
 * argument.
 */
class MainActivity : BannerActivity(), InterCallback, RewardedCallback,
    DifficultyDialog.Callback, MenuDialog.Callback, NotEnoughCoinsDialog.Callback {
    override var layoutId = R.layout.activity_main

    /**
     * Assigned in onCreate and left public, so it must not be read before onCreate has run.
     */
    lateinit var model: MainActivityVm
    private lateinit var interAdManager: InterAdManager
    private lateinit var rewardedAdManager: RewardedAdManager
    private lateinit var startVc: StartVc
    private lateinit var galleryVc: GalleryVc
    private lateinit var puzzleVc: PuzzleVc
    private lateinit var shopVc: ShopVc

    /**
     * Pending target for showNextScreen; it goes back to None after every switch, so each target
     * is used once.
     */
    private var destinationScreen: Screen = Screen.Start
    /**
     * The screen actually on display, used by back handling, the menu dialog, difficulty changes
     * and restart.
     */
    private var currentScreen: Screen = Screen.Start
    /**
     * The action reward() will perform. It is cleared when no ad is ready, when the storage
     * permission is denied and when a save result arrives, but not inside reward() itself.
     */
    private var curRewardedType = RewardedType.None

    /**
     * Bound to the main looper so the delayed screen switch runs on the UI thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val billingModel: BillingViewModel by viewModels()
    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started; the granted flag is returned and not used.
     */
    private val notificationPermissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        isGranted
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The AndroidViewModelFactory with the application lets MainActivityVm take the
        // Application and keeps it across configuration changes.
        model = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(
            MainActivityVm::class.java
        )

        // Every lateinit manager and controller is assigned before any setup call and before
        // updateCoinsText, which reaches into shopVc.
        interAdManager = InterAdManager(this, this)
        rewardedAdManager = RewardedAdManager(this, this)
        startVc = StartVc(this)
        galleryVc = GalleryVc(this)
        puzzleVc = PuzzleVc(this)
        shopVc = ShopVc(this)

        startVc.setup()
        galleryVc.setup()
        puzzleVc.setup()
        shopVc.setup()

        // Toolbar

        updateDifficultyText()
        updateCoinsText()

        // The icon and the label beside it share one action, as do the coin pair below.
        findViewById<View>(R.id.ivDifficulty).setOnClickListener {
            clickSound("toolbarDifficulty")
            showDifficultyDialog()
        }
        findViewById<View>(R.id.tvDifficulty).setOnClickListener {
            clickSound("toolbarDifficulty")
            showDifficultyDialog()
        }

        findViewById<View>(R.id.ivCoins).setOnClickListener {
            clickSound("toolbarCoins")
            showNotEnoughCoinsDialog()
        }
        findViewById<View>(R.id.tvCoins).setOnClickListener {
            clickSound("toolbarCoins")
            showNotEnoughCoinsDialog()
        }

        findViewById<View>(R.id.ibMenu).setOnClickListener {
            clickSound("toolbarMenu")
            // Tells the menu whether a puzzle is open, since save, wallpaper and restart act on
            // the current puzzle.
            MenuDialog.create(this, currentScreen == Screen.Puzzle)
                .show(supportFragmentManager, "DifficultyDialog")
        }

        findViewById<View>(R.id.ibShop).setOnClickListener {
            clickSound("toolbarShop")
            shopVc.show()
        }

        findViewById<View>(R.id.ibToolbarBack).setOnClickListener {
            clickSound("toolbarBack")
            onBackPressed()
        }

        // destinationScreen starts as Start, so this first call shows the start screen and sets
        // currentScreen.
        showNextScreen()

        // An empty string means the save failed; any other value is put into the success message.
        // Both cases end the pending save action.
        model.savedToGalleryEvent.observe(this) {
            if (it.isEmpty()) {
                Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, getString(R.string.saved_to, it), Toast.LENGTH_SHORT).show()
            }
            curRewardedType = RewardedType.None
        }

        JigsawApp.consentManager.checkConsent(this)

        // Null details are skipped; both products feed the same updatePrices call.
        billingModel.noAdsProductDetails.observe(this) { productDetails ->
            productDetails?.let { shopVc.updatePrices(productDetails) }
        }
        billingModel.infiniteLivesProductDetails.observe(this) { productDetails ->
            productDetails?.let { shopVc.updatePrices(productDetails) }
        }

        requestPostNotificationsPermission()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * The interstitial is reloaded on each resume, and the purchase flags are checked again so a
     * purchase finished while away takes effect on return.
     */
    override fun onResume() {
        super.onResume()
        interAdManager.loadInterstitial()
        if (JigsawApp.prefs.areAdsOff) {
            removeAdsNotionsFromUi()
        }

        if (JigsawApp.prefs.areInfiniteLives) {
            removeBuyCoinsFromUi()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * An open shop is closed first. Otherwise Puzzle goes back to Gallery and Gallery to Start,
     * both without an interstitial; only from Start or None does the default back action finish
     * the activity.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        when {
            shopVc.isVisible() -> {
                shopVc.hide()
            }
            else -> {
                when (currentScreen) {
                    Screen.Gallery -> {
                        destinationScreen = Screen.Start
                        showNextScreen()
                    }
                    Screen.Puzzle -> {
                        destinationScreen = Screen.Gallery
                        showNextScreen()
                    }
                    else -> {
                        super.onBackPressed()
                    }
                }
            }
        }
    }

    /**
     * The destination is stored before the ad is requested so that either interstitial callback
     * knows where to go.
     */
    fun show(screen: Screen, withInter: Boolean = true) {
        destinationScreen = screen
        if (withInter) {
            showInter()
        } else {
            showNextScreen()
        }
    }

    fun unlockNextImage() {
        galleryVc.refreshGallery()
    }

    /**
     * Used when an interstitial is ready, so the screen changes one second later while the ad is
     * on top.
     */
    private fun showNextScreenWithDelay() {
        // Switch to the next screen after one second
        handler.postDelayed({
            showNextScreen()
        }, 1000)
    }

    /**
     * Example: after show(Screen.Puzzle, false) the puzzle opens with galleryVc.indexToSolve and
     * selectedImage, back and help buttons become visible, currentScreen becomes Puzzle and the
     * target returns to None. With a None target nothing is shown or hidden and currentScreen
     * becomes None.
     */
    private fun showNextScreen() {
        when (destinationScreen) {
            Screen.Gallery -> {
                galleryVc.show()
                startVc.hide()
                puzzleVc.hide()
                shopVc.hide()
                findViewById<View>(R.id.ibToolbarBack).visibility = View.VISIBLE
                findViewById<View>(R.id.ibHelp).visibility = View.GONE
                currentScreen =  Screen.Gallery
            }
            Screen.Puzzle -> {
                puzzleVc.show(galleryVc.indexToSolve, galleryVc.selectedImage)
                startVc.hide()
                galleryVc.hide()
                shopVc.hide()
                findViewById<View>(R.id.ibToolbarBack).visibility = View.VISIBLE
                findViewById<View>(R.id.ibHelp).visibility = View.VISIBLE
                currentScreen =  Screen.Puzzle
            }
            Screen.Start -> {
                startVc.show()
                galleryVc.hide()
                puzzleVc.hide()
                shopVc.hide()
                findViewById<View>(R.id.ibToolbarBack).visibility = View.GONE
                findViewById<View>(R.id.ibHelp).visibility = View.GONE
                currentScreen =  Screen.Start
            }
            else -> currentScreen =  Screen.None
        }
        // Clears the consumed target so a later call without a new show() does not replay it.
        destinationScreen = Screen.None
    }

    /********************************************************************************************************************
     *                                                     ADS                                                          *
     ********************************************************************************************************************/

    private fun showInter() {
        interAdManager.showInterstitial()
    }

    override fun onInterReadyToShow() {
        showNextScreenWithDelay()
    }

    /**
     * A failed load switches at once. onInterClosed does nothing, so the switch never waits for
     * the ad to close.
     */
    override fun onInterFailedToLoad() {
        showNextScreen()
    }

    override fun onInterClosed() {

    }

    /**
     * The type is set before the readiness check and cleared again if no ad is ready, so a later
     * onRewarded cannot pay out for it.
     */
    fun getCoinsForRewarded() {
        curRewardedType = RewardedType.GetCoinsForRewarded
        if (!rewardedAdManager.isRewardedReady()) {
            Toast.makeText(this, R.string.rewarded_not_ready, Toast.LENGTH_SHORT).show()
            curRewardedType = RewardedType.None
        } else {
            rewardedAdManager.showRewarded()
        }
    }

    fun getX3CoinsForRewarded() {
        curRewardedType = RewardedType.GetX3CoinsForRewarded
        if (!rewardedAdManager.isRewardedReady()) {
            Toast.makeText(this, R.string.rewarded_not_ready, Toast.LENGTH_SHORT).show()
            curRewardedType = RewardedType.None
        } else {
            rewardedAdManager.showRewarded()
        }
    }

    override fun onRewardedReadyToShow() {

    }

    override fun onRewardedFailedToLoad() {

    }

    override fun onRewarded() {
        reward()
    }

    /**
     * Runs on an ad reward and directly from the menu. Example: GetCoinsForRewarded adds
     * COINS_REWARD_FOR_REWARDED_VIDEO coins, while GetX3CoinsForRewarded adds a fixed 40. The
     * ReturnToGallery variants act on puzzleVc.curAsset first and then open the gallery without an
     * interstitial.
     */
    private fun reward() {
        when (curRewardedType) {
            RewardedType.UnlockImage -> galleryVc.unlockImage()
            RewardedType.SaveToGallery -> {
                saveToGallery(puzzleVc.curAsset)
            }
            RewardedType.SaveToGalleryAndReturnToGallery -> {
                saveToGallery(puzzleVc.curAsset)
                show(Screen.Gallery, false)
            }

            RewardedType.SetAsWallpaper -> {
                setAsWallpaper(puzzleVc.curAsset)
            }

            RewardedType.SetAsWallpaperAndReturnToGallery -> {
                setAsWallpaper(puzzleVc.curAsset)
                show(Screen.Gallery, false)
            }

            RewardedType.GetCoinsForRewarded -> {
                with(JigsawApp.prefs) { coins += COINS_REWARD_FOR_REWARDED_VIDEO }
                updateCoinsText()
            }
            RewardedType.GetX3CoinsForRewarded -> {
                with(JigsawApp.prefs) { coins += 40 }
                updateCoinsText()
            }
            else -> Unit
        }
    }

    /**
     * Reads the image from the app assets at asset.filePath; use closes the stream, and an
     * IOException is shown with its message instead of crashing.
     */
    private fun setAsWallpaper(asset: AssetPreview) {
        val wallpaperManager = WallpaperManager.getInstance(applicationContext)
        try {
            assets.open(asset.filePath).use { wallpaperManager.setStream(it) }
            Toast.makeText(this, R.string.set_as_wallpaper_success, Toast.LENGTH_SHORT).show()
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, getString(R.string.error_occurred) + " " + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Without permission the save stops here and request code 1 is sent;
     * onRequestPermissionsResult retries it only if curRewardedType still names the save.
     */
    private fun saveToGallery(asset: AssetPreview) {
        if (!hasStoragePermissions(this)) {
            val STORAGE_PERMISSION_REQUEST = 1
            requestStoragePermission(this, STORAGE_PERMISSION_REQUEST)
        } else {
            model.saveAssetToGallery(this, asset)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 matches the request in saveToGallery. On a grant only SaveToGallery is run again;
        // other pending types are left unchanged. On a denial the pending action is dropped.
        when (requestCode) {
            1 -> {
                if (isStoragePermissionsGranted(requestCode, grantResults)) {
                    when (curRewardedType) {
                        RewardedType.SaveToGallery -> saveToGallery(puzzleVc.curAsset)
                        else -> Unit
                    }
                } else {
                    curRewardedType = RewardedType.None
                }
            }
        }
    }

    /********************************************************************************************************************
     *                                              No Ads                                                              *
     ********************************************************************************************************************/

    fun buyNoAds() {
        // Passes the activity so the billing flow can be launched from it.
        billingModel.buyNoAds(this)
    }

    fun buyInfiniteCoins() {
        billingModel.buyLives(this)
    }

    /**
     * Both removers check their flag again, so calling one when the purchase is absent does
     * nothing.
     */
    private fun removeAdsNotionsFromUi() {
        if (JigsawApp.prefs.areAdsOff) {
            hideBanner()
            startVc.removeAdsNotionsFromUi()
            galleryVc.removeAdsNotionsFromUi()
            shopVc.removeAdsNotionsFromUi()
        }
    }

    /**
     * The coin text is refreshed first so the toolbar shows the new infinite-lives state.
     */
    private fun removeBuyCoinsFromUi() {
        if (JigsawApp.prefs.areInfiniteLives) {
            updateCoinsText()
            shopVc.removeBuyCoinsFromUi()
        }
    }

    /********************************************************************************************************************
     *                                             Toolbar                                                               *
     ********************************************************************************************************************/

    private fun updateDifficultyText() {
        // Shows the string resource of the stored difficulty.
        findViewById<TextView>(R.id.tvDifficulty).setText(JigsawApp.prefs.difficulty.nameResId)
    }

    /**
     * The text comes from prefs with this context, and the same text goes to both the toolbar and
     * the shop.
     */
    fun updateCoinsText() {
        val coinsText = JigsawApp.prefs.getCoinsText(this)
        findViewById<TextView>(R.id.tvCoins).setText(coinsText)
        shopVc.updateCoinsText(coinsText)
    }

    private fun showDifficultyDialog() {
        DifficultyDialog.create(this)
            .show(supportFragmentManager, "DifficultyDialog")
    }

    /**
     * The open puzzle changes level only when one is on screen, but the new difficulty is always
     * stored and shown.
     */
    override fun onDifficultySelected(difficulty: Difficulty) {
        if (currentScreen == Screen.Puzzle) {
            puzzleVc.changeLevel(difficulty)
        }
        JigsawApp.prefs.difficulty = difficulty
        updateDifficultyText()
    }

    override fun onMenuRemoveAds() {
        buyNoAds()
    }

    override fun onMenuRate() {
        rate(this)
    }

    override fun onMenuMoreApps() {
        moreApps(this)
    }

    /**
     * Menu save and wallpaper call reward() directly, so no rewarded ad is shown for them.
     */
    override fun onMenuSaveToGallery() {
        curRewardedType = RewardedType.SaveToGallery
        reward()
    }

    override fun onMenuSetAsWallpaper() {
        curRewardedType = RewardedType.SetAsWallpaper
        reward()
    }

    /**
     * Restart only acts while a puzzle is displayed.
     */
    override fun onMenuRestart() {
        if (currentScreen == Screen.Puzzle) {
            puzzleVc.resetLevel()
        }
    }

    fun showNotEnoughCoinsDialog() {
        NotEnoughCoinsDialog.create(this)
            .show(supportFragmentManager, "NotEnoughCoinsDialog")
    }

    override fun onBuyInfiniteCoins() {
        buyInfiniteCoins()
    }

    /**
     * Earning coins goes through the rewarded-ad path and pays out only after onRewarded.
     */
    override fun onEarnCoins() {
        getCoinsForRewarded()
    }

    /**
     * Refreshes the gallery so a solved puzzle updates what is shown there.
     */
    fun onPuzzleSolved() {
        galleryVc.refreshGallery()
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
     * request, and it is only asked for while not yet granted.
     */
    fun requestPostNotificationsPermission() {
        // Verifica se o dispositivo está utilizando o Android 13 (TIRAMISU) ou superior e se a permissao nao foi concedida
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED ) {
            // Solicita a permissao de notificacoes
            notificationPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
