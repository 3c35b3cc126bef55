/*
 * Settings type that adds nothing to MapBackedSettings, passing each constructor argument straight
 * through.
 */
package unnamed;

import java.util.Map;

public class MixerPageConfig extends MapBackedSettings
{
	public MixerPageConfig(DecodedFormat.CacheKey preferencesProxy, BaseMetadata preferencesSpecification, int appVersionCode, int prefsTag, Map data)
	{
		super(preferencesProxy, preferencesSpecification, appVersionCode, prefsTag, data);
	}
}
