// Stands in for the host server's context: the stand-in's database is a world folder of files
// (see README.md), and the session holds the user's role.
package matrix.db;

import java.io.File;
import java.util.Locale;

public class Context
{
	private final File _world;
	private final Session _session;

	public Context(File world, String sRole)
	{
		_world		= world;
		_session	= new Session(sRole);
	}

	public File getWorld()
	{
		return (_world);
	}

	public Session getSession()
	{
		return (_session);
	}

	public static class Session
	{
		private final String _role;

		Session(String sRole)
		{
			_role = sRole;
		}

		public String getRole()
		{
			return (_role);
		}

		public Locale getLocale()
		{
			return (Locale.getDefault());
		}
	}
}
