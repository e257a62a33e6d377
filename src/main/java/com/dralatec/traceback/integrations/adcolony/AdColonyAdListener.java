/*
 * Turns AdColony interstitial and rewarded-video activity into connector events by hooking into
 * the SDK's objects at display time. The display handler in register() resets per-ad state,
 * records the zone and ad type, sends the display event, and wraps the interstitial, reward and
 * MediaPlayer listeners in forwarders. The later impression, click, close, video and reward
 * callbacks read the shared fields zoneId, adType, displayData, extraData, clickData, adClicked
 * and videoSkipped, so they only carry full data after a display event has run. All outgoing
 * payloads pass through addCommonFields, and literal strings are rebuilt at runtime by decode and
 * decodeBlocks.
 */
package com.dralatec.traceback.integrations.adcolony;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdColonyAdListener extends ConnectorAdListener {

	/**
	 * Long XOR key used by decode; it is multiplied by each char's index, so every position in a
	 * string gets a different mask.
	 */
	private static long charKey = -1244718768765366870L;
	private static char[] encodedChars;
	private static int[] blockKey = {};

	static {
		try {
			char[] chars = new char[623];
			ByteBuffer.wrap(""
					.getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 623);
			encodedChars = chars;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Per-ad state written by the display handler and read by every later callback until the next
	 * display overwrites it.
	 */
	private String zoneId;
	private Advertising.AdType adType;
	private boolean adClicked;
	/**
	 * extraData stays null until handleImpression accepts an impression, which also stops later
	 * impressions for the same ad from being handled.
	 */
	private JSONObject clickData, displayData, extraData;
	/**
	 * Set on a near-end seek and cleared on a near-start seek, so a skipped video sends no
	 * completion event.
	 */
	private boolean videoSkipped;
	
	AdColonyAdListener(DralatecConnector agent) {
		super(agent);
	}

	@Override
	public void setupListeners() {
		// The activity info passed here is built again in destroy(), so the add and remove calls
		// describe the same activity.
		getAgent().setupActivityListener(createActivityInfo());
	}

	@Override
	public void register() {
		// Every event name is the base event constant, this separator and this source name, so the
		// five registrations below differ only in their base constant.
		String separator = decode(0, 1, '\u00b5').intern();
		String sourceName = decode(1, 20, '\u0ef4').intern();

		// Intercepting interstitial impressions
		registerForEvent(EVENT_INTG_AD_DISPLAYED + separator + sourceName, new LocalEvent() {

			@Override
			public void onEvent(JSONObject jsonObject, Object... objects) {
				
				AdColonyInterstitial ad = findInterstitial((Activity) getParam(1, objects));
				if(ad != null) {
					// The forwarder is installed on the main thread, and the instanceof check
					// keeps a second display of the same ad from wrapping the forwarder again.
					postOnMainThread(new CallbackSafeRunnable() {
						@Override
						public void safeRun() {
							AdColonyInterstitialListener listener = ad.getListener();
							if(!(listener instanceof InterstitialListenerForwarder)) {
								ad.setListener(new InterstitialListenerForwarder(listener));
							}
						}
					});
				}
				
				// Clears click state from any earlier ad so that onClicked and handleClick start
				// fresh for this display.
				adClicked = false;
				clickData = null;
				displayData = getAgent().copyJSONObject(jsonObject);
				// The timestamp is removed because displayData is copied into later events, which
				// must not reuse the display time.
				displayData.remove(EVENT_KEY_TIMESTAMP);
				
				try {
					// The interstitial is read a second time here, from the activity instance
					// itself, so that its zone decides between rewarded and interstitial.
					Field interstitialField = getAgent().getFirstFieldOfType((Activity) getParam(1, objects), AdColonyInterstitial.class);
					interstitialField.setAccessible(true);
					AdColonyInterstitial interstitial = (AdColonyInterstitial) interstitialField.get((Activity)getParam(1, objects));
							
					zoneId = interstitial.getZoneID();
					
					AdColonyZone zone = AdColony.getZone(zoneId);
					
					if(zone.isRewarded()) {
						adType = Advertising.AdType.REWARDED_VIDEO;
					} else {
						adType = Advertising.AdType.INTERSTITIAL;					
					}
					
				} catch (Exception e) {
					// A failure leaves zoneId and adType as they were from the previous ad; the
					// display event below is still sent.
					getAgent().sendErrorForIntegration(decode(59, 25, '\0').intern(), decode(568, 55, '\u9880').intern(), decode(166, 8, '\0').intern(), e);
				}
				
				
				// Reset so that the first impression for this ad can fill extraData again.
				extraData = null;
				
				sendEvent(EVENT_AD_DISPLAYED, addCommonFields(jsonObject));

				
				// The reward forwarder is only installed for rewarded zones; like the interstitial
				// forwarder, it is not wrapped twice.
				if(adType == Advertising.AdType.REWARDED_VIDEO) {
					postOnMainThread(new CallbackSafeRunnable() {
						@Override
						public void safeRun() {
							AdColonyRewardListener listener = AdColony.getRewardListener();
							if(!(listener instanceof RewardListenerForwarder)) {
								AdColony.setRewardListener(new RewardListenerForwarder(listener));
							}
						}
					});
				}
			
				
				// Hook up the MediaPlayers of the matching content views
				ViewGroup rootView = (ViewGroup) ((Activity) getParam(1, objects)).findViewById(android.R.id.content);
				// Only direct children of the content view whose class name starts with the stored
				// prefix are scanned, and each one is hooked on the main thread.
				if(rootView != null) {
					for(int i = 0; i < rootView.getChildCount(); i++) {
						View child = rootView.getChildAt(i);
						if(!child.getClass().getName().startsWith(decode(116, 16, '\0').intern())) {
							continue;
						}
						
						final View webView = child;
						postOnMainThread(new CallbackSafeRunnable() {
							@Override
							public void safeRun() {
								hookMediaPlayers(webView);
							}
						});
					}	
				}
				
			}
		});
		
		registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + separator + sourceName, new LocalEvent() {
			
			@Override
			public void onEvent(JSONObject jsonObject, Object... objects) {
				// The extra-display and webview-attached events share handleImpression, so
				// whichever arrives first with usable data fills extraData.
				handleImpression(jsonObject, (WebView) getParam(0, objects));
			}
		});

		registerForEvent(EVENT_INTG_WEBVIEW_ATTACHED + separator + sourceName, new LocalEvent() {

			@Override
			public void onEvent(JSONObject jsonObject, Object... objects) {
				handleImpression(jsonObject, (WebView) getParam(0, objects));
			}
		});

		registerForEvent(EVENT_INTG_AD_CLICKED + separator + sourceName, new LocalEvent() {

			@Override
			public void onEvent(JSONObject jsonObject, Object... objects) {
				handleClick(jsonObject);
			}
		});

		registerForEvent(EVENT_INTG_AD_CLOSED + separator + sourceName, new LocalEvent() {

			@Override
			public void onEvent(JSONObject jsonObject, Object... objects) {
				handleClose(jsonObject);
			}
		});
	}
	
	@Override
	public void destroy() {
		// A new activity info object is built rather than kept, so removal depends on its fields
		// matching those given to setupActivityListener.
		getAgent().removeActivityListener(createActivityInfo());
	}

	// HELPERS
	
	// AdColony specific methods
	private JSONObject createActivityInfo() {
		// A JSONException leaves the object partly filled and it is still returned.
		JSONObject activityInfo = new JSONObject();
		try {
			activityInfo.put(decode(21, 14, '\u18c4').intern(), AdColonyInterstitialActivity.class.getName());
			activityInfo.put(decode(35, 14, '\0').intern(), decode(1, 20, '\u0ef4').intern());
			activityInfo.put(decode(49, 10, '\u6911').intern(), getWebViewJs());
		} catch (JSONException e) {
			LogUtils.LogError(decode(59, 25, '\0').intern(), decode(84, 29, '\0').intern() + e + decode(113, 3, '\0').intern() + e.getLocalizedMessage());
		}
		
		return activityInfo;
	}
	
	/**
	 * Reads the first AdColonyInterstitial-typed field declared on AdColonyInterstitialActivity
	 * from the given activity, returning null and reporting the error if reflection fails.
	 */
	private AdColonyInterstitial findInterstitial(Activity activity) {
		AdColonyInterstitial interstitial = null;
		
		try {
			Field interstitialField = getAgent().getFirstFieldOfType(AdColonyInterstitialActivity.class, AdColonyInterstitial.class);
			
			interstitial = (AdColonyInterstitial) interstitialField.get(activity);
		} catch (Exception e) {
			getAgent().sendErrorForIntegration(decode(59, 25, '\0').intern(), decode(132, 34, '\0').intern(), decode(166, 8, '\0').intern(), e);
		}
		
		return interstitial;		
	}

	// JS INTERCEPTION
	
	private void handleImpression(JSONObject jsonObject, WebView webView) {
		// Once extraData is set, later impressions for the same ad are ignored until the next
		// display resets it to null.
		if(extraData == null) {
			getAgent().copyJSONEntries(jsonObject, extractWebViewJson(webView));
			
			// The impression is kept when it has a final URL, a destination URL, an advertiser id
			// or the campaign key; otherwise nothing is stored or sent. For example, data carrying
			// only an advertiser id takes the middle branch.
			if(!jsonObject.has(EVENT_KEY_FINAL_URL)) {
				if(jsonObject.has(EVENT_KEY_DESTINATION_URL) || jsonObject.has(EVENT_KEY_ADVERTISER_ID)) {
					// The copy is stored before the common fields are added, so extraData holds
					// only impression data.
					extraData = getAgent().copyJSONObject(jsonObject, true);
					sendEvent(EVENT_IMP_EXTRA, addCommonFields(jsonObject));
				} else {
					if(jsonObject.has(decode(174, 5, '\ub894').intern())) {
						extraData = getAgent().copyJSONObject(jsonObject, true);
						sendEvent(EVENT_IMP_EXTRA, addCommonFields(jsonObject));
					}
				}
			} else {
				extraData = getAgent().copyJSONObject(jsonObject, true);
				sendEvent(EVENT_IMP_EXTRA, addCommonFields(jsonObject));
			}
		}
	}
	
	private JSONObject extractWebViewJson(WebView webView) {
		try {
			ObjectField dataField = getAgent().getObjectField(webView, new WebViewFilter(this), 
					new WebViewListener(this), Arrays.asList(new String[]{decode(300, 13, '\u8af9').intern()}), 2);
			// The value found in the webview's object graph is expected to be a JSONObject, and
			// the block below reads one nested object out of it.
			JSONObject wv = dataField != null ? (JSONObject) dataField.getValue() : null;
			if(wv != null) {
				wv = wv.optJSONObject(decode(179, 4, '\0').intern());
			}
			// Entries from a second nested object, when present, are merged over the first one, so
			// the inner values win on shared keys.
			JSONObject data = buildAdvertiserData(wv);
			
			if(wv != null && wv.has(decode(183, 8, '\u9a82').intern())) {
				wv = wv.optJSONObject(decode(183, 8, '\u9a82').intern());
				getAgent().copyJSONEntries(data, buildAdvertiserData(wv));
			}
			
			// An empty result becomes null, as do all failures.
			if(data.length() > 0) {
				return data;
			}
		} catch (Exception e) {
			getAgent().sendErrorForIntegration(decode(59, 25, '\0').intern(), decode(191, 22, '\uf8f2').intern(), decode(166, 8, '\0').intern(), e);
		}
		
		return null;
	}
	
	/**
	 * With android's org.json, putting a null value removes the key, so missing source values
	 * leave no entry. If only the first campaign value is present, campaignData holds one entry
	 * and is still attached.
	 */
	private JSONObject buildAdvertiserData(JSONObject wv) throws JSONException {
		JSONObject data = new JSONObject();
		if (wv != null) {
			String id = wv.optString(decode(213, 10, '\0').intern());
			// The advertiser id type is written only when an id is present, so the two keys always
			// appear together.
			if (!TextUtils.isEmpty(id)) {
				data.put(EVENT_KEY_ADVERTISER_ID, id);
				data.put(EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
			}
			data.put(decode(223, 6, '\u7749').intern(), wv.optString(decode(229, 16, '\uefa3').intern(), null));
			data.put(decode(245, 6, '\0').intern(), wv.optString(decode(251, 16, '\0').intern(), null));
			data.put(decode(267, 5, '\0').intern(), wv.optString(decode(272, 13, '\u5da3').intern(), null));
			JSONObject campaignData = new JSONObject();
			campaignData.put(decode(285, 3, '\0').intern(), wv.optString(decode(285, 3, '\0').intern(), null));
			campaignData.put(decode(288, 4, '\ue7fb').intern(), wv.optString(decode(292, 8, '\ud0bb').intern(), null));
			if(campaignData.length() > 0) {
				data.put(decode(174, 5, '\ub894').intern(), campaignData);
			}
		}

		return data;
	}
	
	/**
	 * Returns true when at least one MediaPlayer was found and hooked. Any exception stops the
	 * whole scan and reports it, leaving players that were already wrapped in place.
	 */
	private boolean hookMediaPlayers(View webView) {
		boolean hooked = false;
		try {
			Field[] fields = getAgent().getFields(webView);
			
			for(Field field : fields) {
				if(field.getType().equals(HashMap.class)) {
					field.setAccessible(true);
					// Each HashMap field of the view is treated as a possible map of video
					// surfaces.
					HashMap map = (HashMap) field.get(webView);
					if(map.size() > 0) {
						for(Object object : map.values()) {
							// Stop scanning this map at the first value that isn't a TextureView
							if(!(object instanceof TextureView)) {
								break;
							}
							Field mediaPlayerField = getAgent().getFirstFieldOfType(object, MediaPlayer.class);
							
							if(mediaPlayerField != null) {
								mediaPlayerField.setAccessible(true);
								MediaPlayer player = (MediaPlayer) mediaPlayerField.get(object);
								
								Field listenerField;
								
								// The private listener field is read directly because MediaPlayer
								// has no getter for its completion listener.
								listenerField = MediaPlayer.class.getDeclaredField(decode(313, 21, '\ub023').intern());											

								listenerField.setAccessible(true);
								MediaPlayer.OnCompletionListener completionListener = (MediaPlayer.OnCompletionListener) listenerField.get(player);
								// A completion listener is only wrapped if one is already set; the
								// instanceof test prevents wrapping a forwarder a second time.
								if(completionListener != null && !(completionListener instanceof CompletionListenerForwarder)) {
									player.setOnCompletionListener(new CompletionListenerForwarder(completionListener));
								}
								
								listenerField = MediaPlayer.class.getDeclaredField(decode(334, 23, '\u6b18').intern());											

								listenerField.setAccessible(true);
								MediaPlayer.OnSeekCompleteListener seekListener = (MediaPlayer.OnSeekCompleteListener) listenerField.get(player);
								// The seek listener is wrapped even when null, because the
								// forwarder skips a null delegate.
								if(!(seekListener instanceof SeekCompleteListenerForwarder)) {
									player.setOnSeekCompleteListener(new SeekCompleteListenerForwarder(seekListener));
								}
								
								hooked = true;
							}
						}
					}
				}
			}
			
		} catch (Exception e) {
			getAgent().sendErrorForIntegration(decode(59, 25, '\0').intern(), decode(357, 31, '\u7303').intern(), decode(166, 8, '\0').intern(), e);
		}
		
		return hooked;
	}

	// CLICKS AND CLOSE

	private void handleClick(JSONObject jsonObject) {
		String clickUrl = null;
		String clickType = null;
		try {
			// The click-info object is removed so it does not appear in the sent payload. If it is
			// missing, the null result throws, and clickType and clickUrl stay null.
			JSONObject clickInfo = (JSONObject) jsonObject.remove(decode(388, 5, '\u9887').intern());
			clickType = clickInfo.optString(decode(393, 6, '\u2cd1').intern());
			String target;
			// The click type picks where the URL comes from: two types read one key with a
			// fallback, one reads a fixed key, and one reads a value whose leading prefixes are
			// replaced with a common one.
			if(clickType.equals(decode(408, 17, '\u20fd').intern()) || clickType.equals(decode(425, 17, '\0').intern())) {
				if(clickInfo.has(decode(213, 10, '\0').intern())) {
					target = clickInfo.getString(decode(213, 10, '\0').intern());
				} else {
					target = clickInfo.optString(decode(442, 6, '\0').intern());
				}
				clickUrl = target;
			} else if(clickType.equals(decode(448, 16, '\0').intern())) {
				clickUrl = clickInfo.optString(decode(464, 12, '\0').intern());
			} else if(clickType.equals(decode(476, 19, '\uc481').intern())) {
				target = clickInfo.optString(decode(495, 3, '\0').intern());
				if(target.startsWith(decode(498, 7, '\0').intern())) {
					// Both prefix checks run in turn, so a value changed by the first can still
					// match the second.
					target = target.replaceFirst(decode(498, 7, '\0').intern(), decode(505, 4, '\u8e0b').intern());
				}
				if(target.startsWith(decode(509, 6, '\u62bd').intern())) {
					target = target.replaceFirst(decode(509, 6, '\u62bd').intern(), decode(505, 4, '\u8e0b').intern());
				}
				clickUrl = target;
			}
		} catch (Exception e) {
			// Click details are optional; keep whatever was read so far
		}

		try {
			// Null values here remove the keys, so a click without details sends neither the type
			// nor the URL.
			jsonObject.put(decode(399, 9, '\0').intern(), clickType);
			jsonObject.put(EVENT_KEY_CLICK_URL, clickUrl);
		} catch (Exception e) {
			// UNEXPECTED_EXCEPTION
		}

		// Stored for onClicked to merge. The extra click event is only sent when onClicked has
		// already run for this display and has set adClicked.
		clickData = getAgent().copyJSONObject(jsonObject, true);
		if(adClicked) {
			sendEvent(EVENT_CLICK_EXTRA, addCommonFields(jsonObject));
		}
	}

	private void handleClose(JSONObject jsonObject) {
		// Close events carry the accepted impression data, when there is any, so they can be
		// matched to the advertiser.
		if(extraData != null) {
			getAgent().copyJSONEntries(jsonObject, extraData);
		}
		sendEvent(EVENT_AD_CLOSED, addCommonFields(jsonObject));
	}

	// VIDEO EVENTS

	private void videoStarted() {
		videoSkipped = false;
		// Each video event copies displayData, so the common fields added here never change the
		// stored display data.
		sendEvent(EVENT_VIDEO_STARTED, addCommonFields(getAgent().copyJSONObject(displayData)));
	}

	private void videoSkipped() {
		videoSkipped = true;
		sendEvent(EVENT_VIDEO_SKIPPED, addCommonFields(getAgent().copyJSONObject(displayData)));
	}

	private void videoCompleted() {
		// A skip seen after the last near-start seek suppresses completion; the next near-start
		// seek clears the flag.
		if(!videoSkipped) {
			JSONObject jsonObject = getAgent().copyJSONObject(displayData);
			if(extraData != null) {
				getAgent().copyJSONEntries(jsonObject, extraData);
			}
			sendEvent(EVENT_VIDEO_COMPLETED, addCommonFields(jsonObject));
		}
	}
	
	
	//  MEDIA PLAYER FORWARD TO INTERCEPT
	
	final class CompletionListenerForwarder implements MediaPlayer.OnCompletionListener {

		/**
		 * May be null, because hookMediaPlayers never wraps a null completion listener.
		 */
		private MediaPlayer.OnCompletionListener delegate;

		CompletionListenerForwarder(MediaPlayer.OnCompletionListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onCompletion(final MediaPlayer mediaPlayer) {
			// The connector's handler is queued through onCallbackReceived before the original
			// listener is called, so the app's own listener still runs.
			onCallbackReceived(new CallbackSafeRunnable() {
				@Override
				public void safeRun() {
					videoCompleted();
				}
			});

			if(delegate != null) {
				delegate.onCompletion(mediaPlayer);
			}
		}
	}

	final class SeekCompleteListenerForwarder implements MediaPlayer.OnSeekCompleteListener {

		private MediaPlayer.OnSeekCompleteListener delegate;

		SeekCompleteListenerForwarder(MediaPlayer.OnSeekCompleteListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onSeekComplete(final MediaPlayer mediaPlayer) {
			onCallbackReceived(new CallbackSafeRunnable() {
				@Override
				public void safeRun() {
					// MediaPlayer positions are in milliseconds. With a 30000 ms video, a seek to
					// 500 counts as a start, a seek to 29900 leaves 100 < 150 and counts as a
					// skip, and a seek to 15000 does nothing.
					if(mediaPlayer.getCurrentPosition() < 1000) {
						videoStarted();
					} else if(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() < 150) {
						videoSkipped();
					} 
				}
			});

			if(delegate != null) {
				delegate.onSeekComplete(mediaPlayer);
			}
		}
	}
	
	
	// REWARD FORWARDER
	
	final class RewardListenerForwarder implements AdColonyRewardListener {

		/**
		 * The reward listener that was set when the forwarder was installed; it may be null.
		 */
		private AdColonyRewardListener delegate;

		RewardListenerForwarder(AdColonyRewardListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onReward(final AdColonyReward adColonyReward) {
			onCallbackReceived(new CallbackSafeRunnable() {
				@Override
				public void safeRun() {
					// The reward amount and name are added after the common fields and sent as a
					// single rewarded event.
					JSONObject jsonObject = addCommonFields(getAgent().copyJSONObject(displayData));
					
					try {
						jsonObject.put(EVENT_KEY_REWARD, adColonyReward.getRewardAmount());
						jsonObject.put(EVENT_KEY_REWARD_TYPE, adColonyReward.getRewardName());
					} catch (JSONException e) {
						// UNEXPECTED_EXCEPTION
					}
					
					sendEvent(EVENT_AD_REWARDED, jsonObject);
				}
			});

			if(delegate != null) {
				delegate.onReward(adColonyReward);
			}
		}
	}
	
	
	// INTERSTITIAL FORWARDER
	
	final class InterstitialListenerForwarder extends AdColonyInterstitialListener {

		/**
		 * The original listener; every callback below passes the call through to it if it is
		 * non-null, and only onClicked also sends an event.
		 */
		private AdColonyInterstitialListener delegate;

		InterstitialListenerForwarder(AdColonyInterstitialListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
			if(delegate != null) {
				delegate.onRequestFilled(adColonyInterstitial);
			}
		}
		
		@Override
		public void onRequestNotFilled(AdColonyZone adColonyZone) {
			if(delegate != null) {
				delegate.onRequestNotFilled(adColonyZone);
			}
		}
		
		@Override
		public void onOpened(AdColonyInterstitial adColonyInterstitial) {
			if(delegate != null) {
				delegate.onOpened(adColonyInterstitial);
			}
		}
		
		@Override
		public void onClosed(AdColonyInterstitial adColonyInterstitial) {
			if(delegate != null) {
				delegate.onClosed(adColonyInterstitial);
			}
		}
		
		@Override
		public void onIAPEvent(AdColonyInterstitial adColonyInterstitial, String productId, int engagementType) {
			if(delegate != null) {
				delegate.onIAPEvent(adColonyInterstitial, productId, engagementType);
			}
		}
		
		@Override
		public void onExpiring(AdColonyInterstitial adColonyInterstitial) {
			if(delegate != null) {
				delegate.onExpiring(adColonyInterstitial);
			}
		}
		
		@Override
		public void onLeftApplication(AdColonyInterstitial adColonyInterstitial) {
			if(delegate != null) {
				delegate.onLeftApplication(adColonyInterstitial);
			}
		}
		
		@Override
		public void onClicked(final AdColonyInterstitial adColonyInterstitial) {
			onCallbackReceived(new CallbackSafeRunnable() {
				@Override
				public void safeRun() {
					// The local clickData shadows the outer field. It starts as a copy of the
					// display data, then extraData and the click source are added, and the click
					// details from handleClick are merged in last so they win on shared keys.
					JSONObject clickData = getAgent().copyJSONObject(displayData);
					if(extraData != null) {
						getAgent().copyJSONEntries(clickData, extraData);
					}
					try {
						clickData.put(EVENT_KEY_CLICK_SOURCE, decodeBlocks(new int[]{2053404380, -160377767}, 2).intern());
					} catch (JSONException e) {
						// UNEXPECTED_EXCEPTION
					}
					getAgent().copyJSONEntries(clickData, AdColonyAdListener.this.clickData);
					
					sendEvent(EVENT_AD_CLICKED, addCommonFields(clickData));
					// Set after sending, so a handleClick that arrives later sends the extra click
					// event.
					adClicked = true;
				}
			});
			
			if(delegate != null) {
				delegate.onClicked(adColonyInterstitial);
			}
		}
		
		@Override
		public void onAudioStopped(AdColonyInterstitial adColonyInterstitial) {
			if(delegate != null) {
				delegate.onAudioStopped(adColonyInterstitial);
			}
		}
		
		@Override
		public void onAudioStarted(AdColonyInterstitial adColonyInterstitial) {
			if(delegate != null) {
				delegate.onAudioStarted(adColonyInterstitial);
			}
		}
	}

	// COMMON FIELDS
	
	private JSONObject addCommonFields(JSONObject jsonObject) {
		// Adds the fields to the given object and returns that same object, so callers pass copies
		// when the source must stay unchanged.
		try {
			jsonObject.put(decode(515, 7, '\0').intern(), AdColony.getAppOptions().getOption(decode(522, 6, '\0').intern()));
			jsonObject.put(decode(528, 8, '\ud495').intern(), zoneId);
			// Before any display has set adType, the value is null and the key is left out.
			jsonObject.put(EVENT_KEY_AD_TYPE, adType != null ? adType.getValue() : null);
			jsonObject.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
			jsonObject.put(EVENT_KEY_IV, decode(536, 5, '\ue4a6').intern());
			jsonObject.put(EVENT_KEY_SIV, AdColony.getSDKVersion());
		} catch (JSONException e) {
			LogUtils.LogError(decode(59, 25, '\0').intern(), decode(541, 27, '\0').intern() + e.getLocalizedMessage());
		}
		
		return jsonObject;
	}

	// STRING DECODING

	// Decodes a string stored in the shared char table, XOR-ed with a position-dependent key
	private static String decode(int offset, int length, char key) {
		// Java evaluates i * charKey before the XORs, and the cast keeps the low 16 bits. At i = 0
		// the mask is only key, so the first char is the stored char XOR key.
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			// The caller must ensure that offset + length does not go past the end of
			// encodedChars, or an ArrayIndexOutOfBoundsException is thrown.
			chars[i] = (char) (encodedChars[offset + i] ^ i * charKey ^ key);
		}
		return new String(chars);
	}

	// Decodes a string packed as pairs of ints, four chars per block
	private static String decodeBlocks(int[] data, int length) {
		// Each pair of ints holds four chars, taken from the high and low 16 bits of each int, so
		// data must have an even length.
		char[] block = new char[4];
		char[] chars = new char[data.length << 1];
		// The key is cloned for each call so that processing cannot change the shared blockKey.
		int[] key = blockKey.clone();
		for (int i = 0; i < data.length; i += 2) {
			block[0] = (char) (data[i] >> 16);
			block[1] = (char) data[i];
			block[2] = (char) (data[i + 1] >> 16);
			block[3] = (char) data[i + 1];
			com.dralatec.traceback.webview.CharBlockCipher.process(block, key, false);
			int position = i << 1;
			chars[position] = block[0];
			chars[position + 1] = block[1];
			chars[position + 2] = block[2];
			chars[position + 3] = block[3];
		}
		// The output is trimmed to length. In onClicked, two ints give four chars, of which the
		// first two are kept.
		return new String(chars, 0, length);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so a checked exception passes
		// through without being declared; the throw rethrow(e) form lets the compiler see that the
		// static block ends there.
		throw (T) thrown;
	}
}
