package com.dravevex.guardian.tools;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat emoji. A message carries an emoji as its key text ("[微笑]"); on screen the key is drawn
 * with the drawable "emoji_N", N being the key's 1-based place in KEYS.
 */
public class SmileUtils {

    private static final String[] KEYS = {
            "[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]",
            "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]",
            "[偷笑]", "[愉快]", "[白眼]", "[傲慢]", "[困]", "[惊恐]", "[流汗]", "[憨笑]", "[悠闲]", "[奋斗]"};

    private static SmileUtils sInstance;

    private final Map<String, String> mDrawableNames = new HashMap<>();
    private final Pattern mKeyPattern;

    private SmileUtils() {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < KEYS.length; i++) {
            mDrawableNames.put(KEYS[i], "emoji_" + (i + 1));
            regex.append(i == 0 ? "" : "|").append(Pattern.quote(KEYS[i]));
        }
        mKeyPattern = Pattern.compile(regex.toString());
    }

    public static synchronized SmileUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SmileUtils();
        }
        return sInstance;
    }

    public int getEmojiCount() {
        return KEYS.length;
    }

    /**
     * The text with every emoji key shown as its picture.
     */
    public Spannable getSmiledText(Context context, String text) {
        Spannable spannable = new SpannableString(text);
        Matcher matcher = mKeyPattern.matcher(text);
        while (matcher.find()) {
            int resId = context.getResources().getIdentifier(mDrawableNames.get(matcher.group()),
                    "drawable", context.getPackageName());
            spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * The key of the emoji drawn by drawable emoji_N, shown as that picture (typed into the input).
     */
    public Spannable getSmiledText(Context context, int drawableResId) {
        String name = context.getResources().getResourceEntryName(drawableResId);
        return getSmiledText(context, KEYS[Integer.parseInt(name.substring("emoji_".length())) - 1]);
    }

    /**
     * Where the last emoji key of the text could start (its last "["), or -1.
     */
    public int getLastEmojiIndex(String text) {
        return text.lastIndexOf('[');
    }

    public boolean containsKey(String key) {
        return mDrawableNames.containsKey(key);
    }
}
