package unnamed;

/**
 * One setting, as supplied by a SettingProvider.
 */
public class Setting
{
}
