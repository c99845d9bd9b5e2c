/*
 * Gathers ad consent through Google's User Messaging Platform and records whether personalised ads
 * may be requested. checkConsent fetches consent info, loads the form when one is available, shows
 * it at once only when consent is required, and stores adsConsentGiven, which the ad managers read
 * when building requests. A dismissed form is dropped and a new one is loaded without showing,
 * ready for showForm. Two flags stop overlapping info requests and overlapping form loads.
 */
package com.d.jigsaw.ads

import android.app.Activity
import com.d.jigsaw.app.JigsawApp
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

class ConsentManager {

	/**
	 * Set only in checkConsent, so shouldShowConsentSetting throws
	 * UninitializedPropertyAccessException if it is called first.
	 */
	private lateinit var consentInformation: ConsentInformation
	private var consentForm: ConsentForm? = null
	private var loadInProgress = false
	private var checkInProgress = false

	companion object {
		const val IS_UNDERAGE = false
	}

	fun checkConsent(activity: Activity) {
		// Calls made while a request is pending are ignored.
		if (checkInProgress)
			return

		checkInProgress = true
		val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(IS_UNDERAGE).build()
		consentInformation = UserMessagingPlatform.getConsentInformation(activity)
		consentInformation.requestConsentInfoUpdate(
			activity,
			params,
			{
				checkInProgress = false
				if (consentInformation.isConsentFormAvailable) {
					loadAndShowForm(activity, consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED)
				}
				// This runs as soon as the form load starts, so it reflects the status before the
				// user answers; every status except REQUIRED counts as given.
				JigsawApp.prefs.adsConsentGiven = consentInformation.consentStatus != ConsentInformation.ConsentStatus.REQUIRED
			},
			{ requestConsentError ->
				checkInProgress = false
				// Consent gathering failed.
			})
	}

	private fun loadForm(activity: Activity) {
		// Skipped while a load is running or a form is already held.
		if (loadInProgress.not() && consentForm == null) {
			loadAndShowForm(activity, false)
		}
	}

	private fun loadAndShowForm(activity: Activity, shouldShowFormImmediately: Boolean = true) {
		loadInProgress = true
		UserMessagingPlatform.loadConsentForm(
			activity,
			{ consentForm ->
				loadInProgress = false
				this.consentForm = consentForm
				if (shouldShowFormImmediately)
					showForm(activity)
			},
			{ loadConsentFormError ->
				loadInProgress = false
			}
		)
	}

	fun showForm(activity: Activity) {
		// Does nothing when no form is loaded. On dismissal the form is reloaded but not shown.
		consentForm?.show(activity) {
			// Handle dismissal by reloading form.
			consentForm = null
			loadForm(activity)
		}
	}

	/**
	 * True only when ads are off and the status is anything other than NOT_REQUIRED.
	 */
	fun shouldShowConsentSetting() = JigsawApp.prefs.run { areAdsOff && consentInformation.consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED }

}
