/*
 * Picks a video stream, and for most qualities a separate audio stream, by itag number from a
 * quality string. The constructor fixes both formats; parseResult then maps the fetched text to
 * itag URLs and builds a result only when the chosen entries are valid.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class ItagUrlResolver extends HttpFetchTask {

	public StreamMapParser parser;
	public StreamFormat videoFormat, audioFormat;

	public ItagUrlResolver(@NonNull ConnectionEvaluator evaluator, @NonNull String quality, StreamMapParser parser) {
		super(evaluator);

		this.parser = parser;

		// Null or empty quality falls back to the combined 720p format, and audioFormat stays
		// null, so no separate audio is used.
		if (TextUtils.isEmpty(quality))
		{
			videoFormat = StreamFormat.HD720_AUDIOVIDEO_MP4;
		}
		else
		{
			// Only "SD" and "HD" keep the choice made here; the next switch overwrites videoFormat
			// for every other value.
			switch (quality)
			{
				case "SD":
					videoFormat = StreamFormat.SD360_AUDIOVIDEO_MP4;
					break;
				case "HD":
				default:
					videoFormat = StreamFormat.HD720_AUDIOVIDEO_MP4;
					break;
			}

			// Example: "HD_1080" gives HD1080_VIDEO_MP4 plus AUDIO_MP4, and an unknown string such
			// as "X" reaches the default and gives HD720_VIDEO_MP4 plus AUDIO_MP4.
			switch (quality)
			{
				case "SD":
				case "HD":
					audioFormat = null;
					break;

				case "HD_2160":
					videoFormat = StreamFormat.HD4K_VIDEO_WEBM;
					audioFormat = StreamFormat.AUDIO_MP4;
					break;

				case "HD_4320":
					videoFormat = StreamFormat.HD8K_VIDEO_WEBM;
					audioFormat = StreamFormat.AUDIO_MP4;
					break;

				case "HD_1080":
					videoFormat = StreamFormat.HD1080_VIDEO_MP4;
					audioFormat = StreamFormat.AUDIO_MP4;
					break;

				case "HD_1440":
					videoFormat = StreamFormat.HD1440_VIDEO_MP4;
					audioFormat = StreamFormat.AUDIO_MP4;
					break;

				case "HD_720":
				default:
					videoFormat = StreamFormat.HD720_VIDEO_MP4;
					audioFormat = StreamFormat.AUDIO_MP4;
					break;

				case "SD_480":
					videoFormat = StreamFormat.SD480_VIDEO_MP4;
					audioFormat = StreamFormat.AUDIO_MP4;
					break;

				case "SD_360":
					videoFormat = StreamFormat.SD360_VIDEO_MP4;
					audioFormat = StreamFormat.AUDIO_MP4;
					break;

				case "SD_240":
					videoFormat = StreamFormat.SD240_VIDEO_MP4;
					audioFormat = StreamFormat.AUDIO_MP4;
					break;

				case "SD_144":
					videoFormat = StreamFormat.SD144_VIDEO_MP4;
					audioFormat = StreamFormat.AUDIO_MP4;
					break;
			}
		}
	}

	@Override
	public FetchResult parseResult(@NonNull String result) {
		FetchResult parsedResult = new EmptyFetchResult();

		if (TextUtils.isEmpty(result))
			return parsedResult;

		HashMap<Integer, String> urlsByItag = parser.parse(result);
		final String videoUrl = urlsByItag.get(videoFormat.itag);
		final String decodedVideoFormatRef = UrlHelper.decode(videoUrl);
		// Validity is judged on the decoded URL, while the result keeps the URL exactly as it
		// appeared in the map.
		if (UrlHelper.isValid(decodedVideoFormatRef))
		{
			// With a separate audio format, both streams must be valid; a valid video with missing
			// or invalid audio still returns the empty result.
			if (audioFormat != null)
			{
				final String audioUrl = urlsByItag.get(audioFormat.itag);
				final String decodedAudioFormatRef = UrlHelper.decode(audioUrl);
				if (UrlHelper.isValid(decodedAudioFormatRef))
				{
					parsedResult = new SplitStreamResult(videoUrl, audioUrl);
				}
			}
			else
				parsedResult = new FetchResult(videoUrl);
		}
		return parsedResult;
	}
}
