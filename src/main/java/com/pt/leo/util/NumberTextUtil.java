package com.pt.leo.util;

import com.pt.leo.App;
import com.pt.leo.R;

public class NumberTextUtil {

    /**
     * Media type of a voice comment.
     */
    public static final int MEDIA_TYPE_AUDIO = 4;

    private final static int UNIT_THOUSAND = 1000;

    /**
     * Below 10000 the number prints as is. Above that it prints in 万 with one truncated decimal:
     * 12345 gives "1.2万", 10500 gives "1.1万", 20000 gives "2万".
     */
    public static String formatNumberText(long number) {
        if (number < 10000) {
            return String.valueOf(number);
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(number / 10000);
            //取余数
            long valuePart = number % 10000;
            if (valuePart > 0) {
                // 加上小数点
                stringBuilder.append(".");
                long smallValue = valuePart / UNIT_THOUSAND;
                if (smallValue > 0) {
                    stringBuilder.append(smallValue);
                } else {
                    stringBuilder.append("1");
                }
            }
            stringBuilder.append("万");
            return stringBuilder.toString();
        }
    }

    /**
     * The text of a comment of the given media type: a voice comment gets the voice mark appended,
     * any other type keeps its text.
     */
    public static String appendAudioText(String text, int mediaType) {
        if (mediaType != MEDIA_TYPE_AUDIO) {
            return text;
        }
        return (text == null ? "" : text) + App.getContext().getString(R.string.comment_audio_mark);
    }
}
