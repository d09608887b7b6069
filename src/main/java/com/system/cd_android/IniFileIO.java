/*
 * Reads and writes an ini-style settings file. The constructor parses the whole file into ordered
 * maps of sections and keys, getValue and putValue work only on those maps, and nothing reaches
 * the disk until flush rewrites the whole file.
 */
package com.system.cd_android;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings file (PubFunc.syssetini): [SECTION] lines and KEY=VALUE lines in UTF-8. The whole
 * file is read on open and written back on flush; a missing file reads as empty.
 */
public class IniFileIO {
	private String FilePath;
	/**
	 * Linked maps keep sections and keys in file order, so flush writes them back in the order
	 * they were read.
	 */
	private Map<String, Map<String, String>> Sections = new LinkedHashMap<String, Map<String, String>>();

	public IniFileIO(String FilePath) throws IOException {
		this.FilePath = FilePath;
		File file = new File(FilePath);
		if (!file.exists())
			return;
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			Map<String, String> section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Lines are trimmed first; blank lines, other lines and key=value lines before the
				// first section header are dropped and are gone after flush.
				if (line.startsWith("[") && line.endsWith("]")) {// 段名
					section = new LinkedHashMap<String, String>();
					// A repeated header starts a new map that replaces the earlier section's keys
					// but keeps its original position.
					Sections.put(line.substring(1, line.length() - 1), section);
				} else if (section != null && line.indexOf('=') > 0) {// 键=值
					int pos = line.indexOf('=');
					// The split is at the first '=', so "A=b=c" gives key A and value "b=c"; a
					// repeated key keeps its last value.
					section.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
				}
			}
		} finally {
			reader.close();
		}
	}

	// 读取键值，没有时返回空串
	public String getValue(String Section, String Key) {
		Map<String, String> section = Sections.get(Section);
		String value = section == null ? null : section.get(Key);
		// A missing section and a missing key both come back as "", the same as a stored empty
		// value.
		return value == null ? "" : value;
	}

	public void putValue(String Section, String Key, String Value) {
		Map<String, String> section = Sections.get(Section);
		if (section == null) {
			section = new LinkedHashMap<String, String>();
			Sections.put(Section, section);
		}
		section.put(Key, Value);
	}

	// 写回配置文件
	public void flush() throws IOException {
		// The file is truncated and rewritten with CRLF line endings.
		Writer writer = new OutputStreamWriter(new FileOutputStream(FilePath), "UTF-8");
		try {
			for (Map.Entry<String, Map<String, String>> section : Sections.entrySet()) {
				writer.write("[" + section.getKey() + "]\r\n");
				for (Map.Entry<String, String> item : section.getValue().entrySet()) {
					writer.write(item.getKey() + "=" + item.getValue() + "\r\n");
				}
			}
		} finally {
			writer.close();
		}
	}
}
