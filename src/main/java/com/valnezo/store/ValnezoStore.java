/*
 * Public entry point that sets up the sticker SDK and the emoji keyboard library and forwards
 * sends to the host. Callers run initConfig first, which stores the application context that the
 * other methods read, and then load, which creates the instance, registers its token provider and
 * applies themes. setEditText, setKeyboard, setSendMessageListener and destroy all dereference
 * that instance, so they must follow load. The keyboard library loads only once both an edit view
 * and a keyboard are bound.
 */
package com.valnezo.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.valnezo.sdk.SdkClient;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.callback.ImageSendListener;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.theme.input.KeyboardOptions;
import com.valnezo.sdk.theme.style.MessageTipStyle;
import com.valnezo.sdk.theme.style.TitleBarStyle;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.store.config.StoreConfig;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.messaging.DTStoreSticker;
import com.valnezo.store.visible.ui.DTStoreUnicodeEmojiDrawableProvider;
import com.valnezo.store.visible.ui.DTStoreUnicodeEmojiTabIconProvider;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.melink.bqmmsdk.core.BqmmCore;
import com.melink.bqmmsdk.core.StickerSendListener;
import com.melink.bqmmsdk.util.Settings;
import com.melink.bqmmsdk.widget.emoji.EmojiDrawableProvider;
import com.melink.bqmmsdk.widget.emoji.EmojiSet;
import com.melink.bqmmsdk.widget.emoji.EmojiTabIconProvider;

import org.json.JSONObject;

public class ValnezoStore {
	public static final String VERSION = "2.2.3";

	private static ValnezoStore instance;
	private static Context appContext;

	/**
	 * Each store owns its own token provider, and load publishes it through
	 * AccessTokenProvider.setInstance.
	 */
	private AccessTokenProvider provider = new AccessTokenProvider();
	private DTStoreSendMessageListener sendListener;

	/**
	 * Both must be true before refreshIfReady loads the keyboard library.
	 */
	private boolean editTextBound = false;
	private boolean keyboardBound = false;

	public ValnezoStore() {
		// Starting the provider and hooking image sends happen in the constructor, so each call to
		// load repeats them.
		provider.start();
		SdkCore.setImageSendListener(new ImageSendListener() {
			@Override
			public final void onSend(DTImage image) {
				// Image sends are dropped until a message listener is set.
				if (sendListener != null) {
					sendListener.onSendDTImage(image);
				}
			}
		});
	};

	public static void initConfig(Context context, String appId, String appSecret) {
		// The application context is kept instead of the argument, so an activity passed here is
		// not held in the static field.
		appContext = context.getApplicationContext();
		SdkCore.init(appContext, appId, appSecret);
		StoreConfig.init(context);
	}

	static Context getAppContext() {
		return appContext;
	}

	public static void setUserInfo(String userId, String userName, DTGender gender, String address, String email,
			String phone, JSONObject extra) {
		SdkCore.setUserInfo(userId, userName, gender, address, email, phone, extra);
	}

	public static void load() {
		instance = new ValnezoStore();
		AccessTokenProvider.setInstance(instance.provider);

		BqmmCore bqmm = BqmmCore.getInstance();
		Context context = appContext;
		String apiKey = SdkClient.appId;
		String secretKey = SdkClient.appSecret;
		String convId = "";
		bqmm.init(context, apiKey, secretKey, convId);

		// Message tip colours come from Settings entries and are read each time a getter is
		// called.
		DTImageView.setMessageTipStyle(new MessageTipStyle() {
			@Override
			public final int getBackgroundColor() {
				return Settings.getColor("bqmm_message_tip_background_color");
			}

			@Override
			public final int getPrimaryTextColor() {
				return Settings.getColor("bqmm_message_tip_text_color_1");
			}

			@Override
			public final int getSecondaryTextColor() {
				return Settings.getColor("bqmm_message_tip_text_color_2");
			}
		});

		SdkCore.setTitleBarStyle(new TitleBarStyle() {
			@Override
			public final int getBackgroundColor() {
				// Title bar values fall back to the given defaults when Settings lacks the entry.
				return Settings.getColorOrDefault("bqmm_titlebar_bg", 0xff2e2e2e);
			}

			@Override
			public final int getTextColor() {
				return Settings.getColorOrDefault("bqmm_titletext_tc", 0xffffffff);
			}

			@Override
			public final int getHeight() {
				// Height and text size are stored in dp and converted to px with the application
				// context; the default height is 55 passed through pxToDip and rounded.
				return (int) SdkCore.dipToPx(appContext, Settings.getSizeOrDefault("bqmm_titlebar_height",
						Math.round(SdkCore.pxToDip(55.0F))));
			}

			@Override
			public final int getTextSize() {
				return (int) SdkCore.dipToPx(appContext, Settings.getSizeOrDefault("bqmm_title_text_size", 19));
			}
		});
	}

	public static ValnezoStore getInstance() {
		return instance;
	}

	public static void destroy() {
		BqmmCore.getInstance().destroy();
		SdkCore.destroy();
		// Stops the provider and clears both static references, so load must run again before any
		// call that uses the instance.
		instance.provider.stop();
		AccessTokenProvider.setInstance(null);
		instance = null;
	}

	public static void setSendMessageListener(final DTStoreSendMessageListener listener) {
		// Image sends reach the listener through this field, and sticker sends reach it through a
		// wrapper that builds a DTStoreSticker from the guid and name.
		instance.sendListener = listener;
		BqmmCore.getInstance().setStickerSendListener(new StickerSendListener() {
			@Override
			public final void onSend(String guid, String name) {
				listener.onSendSticker(new DTStoreSticker(guid, name));
			}
		});
	}

	public static void loadImageInto(DTImageView imageView, String image, String id, int width, int height) {
		SdkCore.loadImage(image, id, imageView, width, height, null);
	}

	public static void showValnezoPopup(Activity activity) {
		SdkCore.showPopup(activity);

		DTStoreEditView input = BqmmCore.getInstance().getEditView();
		if (input != null) {
			// The edit view loses focus after the popup opens.
			input.clearFocus();
		}
	}

	public static void setEditText(DTStoreEditView editText) {
		BqmmCore.getInstance().setEditView(editText);
		instance.editTextBound = true;
		refreshIfReady();
	}

	public static void setupSearchPopupAboveView(View anchor, DTStoreEditView input) {
		SdkCore.setupSearchPopup(anchor, input);
	}

	public static void setKeyboard(DTStoreKeyboard keyboard) {
		// Passes an anonymous KeyboardOptions that overrides nothing.
		BqmmCore.getInstance().setKeyboard(keyboard, new KeyboardOptions() {
		});
		instance.keyboardBound = true;
		refreshIfReady();
	}

	public static void setUnicodeEmojiDrawableProvider(DTStoreUnicodeEmojiDrawableProvider provider) {
		// The local Provider adapts the host provider to the library interface and returns null
		// when none was given.
		final class Provider implements EmojiDrawableProvider {
			private DTStoreUnicodeEmojiDrawableProvider source;

			Provider(DTStoreUnicodeEmojiDrawableProvider source) {
				this.source = source;
			}

			@Override
			public final Drawable getDrawable(int codePoint) {
				if (source != null) {
					return source.getDrawableFromCodePoint(codePoint);
				}
				return null;
			}
		}
		BqmmCore.getInstance().setEmojiDrawableProvider(new Provider(provider));
	}

	public static void setUnicodeEmojiSet(Object[] unicodes) {
		EmojiSet.setEmojis(unicodes);
	}

	public static void setUnicodeEmojiTabIconProvider(DTStoreUnicodeEmojiTabIconProvider provider) {
		final class Provider implements EmojiTabIconProvider {
			private DTStoreUnicodeEmojiTabIconProvider source;

			Provider(DTStoreUnicodeEmojiTabIconProvider source) {
				this.source = source;
			}

			@Override
			public final Drawable getIcon() {
				if (source != null) {
					return source.getIcon();
				}
				return null;
			}
		}
		BqmmCore.getInstance().setEmojiTabIconProvider(new Provider(provider));
	}

	private static void refreshIfReady() {
		// Runs on every setEditText or setKeyboard call once both have been made, so rebinding
		// either one loads the library again.
		if (instance.editTextBound && instance.keyboardBound) {
			BqmmCore.getInstance().load();
		}
	}
}
