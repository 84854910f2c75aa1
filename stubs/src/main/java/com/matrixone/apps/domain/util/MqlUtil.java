// Stands in for the host server's MQL: it answers the command forms that the JPO sends by reading
// the world folder of the context (see README.md). Any other command throws.
package com.matrixone.apps.domain.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;

public class MqlUtil
{
	// FIELD == V, FIELD != V or FIELD matchlist 'A,B,C' ','; a value stands in '…', in "…" or bare
	private final static String VALUE = "('[^']*'|\"[^\"]*\"|\\S+)";
	private final static Pattern TERM = Pattern.compile("\\s*(\\S+)\\s+(==|!=|matchlist)\\s+" + VALUE + "(?:\\s+" + VALUE + ")?\\s*");

	public static String mqlCommand(Context context, String sCommand, String[] args) throws Exception
	{
		// $i+1 takes args[i] as one word, whatever it holds
		String[] words = sCommand.trim().split("\\s+");
		for (int i = 0; i < words.length; i++)
		{
			if (words[i].matches("\\$\\d+"))
			{
				words[i] = args[Integer.parseInt(words[i].substring(1)) - 1];
			}
		}
		List<String> lWords	= Arrays.asList(words);
		String sForm		= words[0] + " " + (words.length > 1 ? words[1] : "");
		File world			= context.getWorld();

		// Here a notice prints its single word to standard output, where promote captures it; the
		// host server's MQL notice instead passes the message to the user's client.
		if (words[0].equals("notice") && words.length == 2)
		{
			System.out.println(words[1]);
			return ("");
		}
		if (sForm.equals("list page"))
		{
			return (new File(world, "page/" + words[2]).isFile() ? words[2] : "");
		}
		if (sForm.equals("print page"))
		{
			return (new String(Files.readAllBytes(new File(world, "page/" + words[2]).toPath())));
		}
		String sDelimiter = words[words.length - 1];
		if (sForm.equals("print bus") || sForm.equals("print type") || sForm.equals("print attribute"))
		{
			return (dump(load(world, words[1], words[2]), lWords.subList(lWords.indexOf("select") + 1, lWords.indexOf("dump")), sDelimiter));
		}
		if (sForm.equals("expand bus"))
		{
			int iWhere			= lWords.indexOf("where");
			List<String> lSelects	= lWords.subList(lWords.indexOf("select") + 2, iWhere);
			StringBuilder sb	= new StringBuilder();
			for (String sChild : load(world, "bus", words[2]).getProperty("children", "").split("\\s*,\\s*"))
			{
				if (sChild.isEmpty())
				{
					continue;
				}
				Properties p = load(world, "bus", sChild);
				p.setProperty("id", sChild);
				if (matches(p, words[iWhere + 1]))
				{
					sb.append("1").append(sDelimiter).append(dump(p, lSelects, sDelimiter)).append("\n");
				}
			}
			return (sb.toString());
		}
		throw (new Exception("Unknown command: " + sCommand));
	}

	private static Properties load(File world, String sKind, String sName) throws Exception
	{
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(world, sKind + "/" + sName + ".properties")))
		{
			p.load(in);
		}
		return (p);
	}

	// Values of the selects that the file holds, in the order asked; MQL leaves out a select with no value.
	private static String dump(Properties p, List<String> lSelects, String sDelimiter)
	{
		List<String> lValues = new ArrayList<String>();
		for (String sSelect : lSelects)
		{
			if (p.containsKey(sSelect))
			{
				lValues.add(p.getProperty(sSelect));
			}
		}
		return (String.join(sDelimiter, lValues));
	}

	private static boolean matches(Properties p, String sWhere) throws Exception
	{
		for (String sTerm : sWhere.split("&&"))
		{
			Matcher m = TERM.matcher(sTerm);
			if (!m.matches())
			{
				throw (new Exception("Bad where term: " + sTerm));
			}
			String sField	= p.getProperty(m.group(1), "");
			String sValue	= unquote(m.group(3));
			boolean bMatch;
			if (m.group(2).equals("matchlist"))
			{
				bMatch = Arrays.asList(sValue.split(Pattern.quote(unquote(m.group(4))))).contains(sField);
			} else {
				bMatch = sField.equals(sValue) == m.group(2).equals("==");
			}
			if (!bMatch)
			{
				return (false);
			}
		}
		return (true);
	}

	private static String unquote(String sValue)
	{
		if (sValue.matches("'.*'|\".*\""))
		{
			return (sValue.substring(1, sValue.length() - 1));
		}
		return (sValue);
	}
}
