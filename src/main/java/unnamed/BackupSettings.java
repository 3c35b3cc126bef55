/*
 * Global flag for automatic backups of files, on unless something clears it.
 */
package unnamed;

/**
 * Backup option of the settings.
 */
public abstract class BackupSettings
{
    public static boolean autoBackupFiles = true;
}
