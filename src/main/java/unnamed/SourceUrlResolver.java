/*
 * Pulls a video source URL from page text by finding the sd_src or hd_src marker and taking the
 * quoted text after it, storing the decoded URL when it passes validation.
 */
package unnamed;

import android.text.TextUtils;

public class SourceUrlResolver extends HttpFetchTask {

	public Quality qualityLevel;

	public SourceUrlResolver(ConnectionEvaluator evaluator, String quality)
	{
		super(evaluator);
		// Any value other than "SD" selects HD; quality must not be null.
		qualityLevel = quality.equals("SD") ? Quality.SD : Quality.HD;
	}

	@Override
	public FetchResult parseResult(String result) {

		FetchResult results = new EmptyFetchResult();

		if (TextUtils.isEmpty(result))
			return results;

		if (result.contains(qualityLevel.quality))
		{
			// Example: for text a,hd_src:"U",b the split gives source[1] = U",b and splitting that
			// on a quote leaves U.
			String[] source = result.split(qualityLevel.quality);

			if (source.length > 1 && source[1] != null)
			{
				String[] url = source[1].split("\"");
				if (url.length > 0 && url[0] != null)
				{
					String u = url[0];
					final String decodedVideoPage = UrlHelper.decode(u);
					if (UrlHelper.isValid(decodedVideoPage))
					{
						qualityLevel.name();
						results.url = decodedVideoPage;
					}
				}
			}
		}
		return results;
	}

	public enum Quality {
		SD("sd_src:\""), HD("hd_src:\"");

		public String quality;

		Quality(String qualityMatcher)
		{
			quality = qualityMatcher;
		}
	}
}
