/*
 * Keeps a whole text file in memory as a list of line strings. It reads through a reader that uses
 * the given charset, or the platform default when the charset is null, and writes the lines back
 * with "\n" after each. It also offers lookups of key=value lines, matching keys without regard to
 * case, plus put to change or add such lines. I/O errors are printed and swallowed: a missing or
 * unreadable file just leaves the list empty. A "\r" from CRLF input stays at the end of the
 * stored line, and getString removes it.
 */
package jp.fenretor.commons.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * テキストファイルの読み書きを行うクラスです。
 * 全行をメモリ上に保持します。
 */
public class MgTextFile {
  private List _lines = new ArrayList();
  private File _file;
  private String _enc;

  public MgTextFile() {
  }

  public MgTextFile(String filename) {
    this(filename, null);
  }

  /**
   * Only this constructor records a file, so save() and load() work only on instances built from a
   * file name.
   */
  public MgTextFile(String filename, String enc) {
    try {
      _file = new File(filename);
      _enc = enc;
      if (_file.exists())
        _init(new FileInputStream(_file), enc);
      else
        System.out.println("ファイル[" + _file.getAbsolutePath() + "]がありません");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public MgTextFile(InputStream is, String enc) {
    _init(is, enc);
  }

  private void _init(InputStream is, String enc) {
    _enc = enc;
    try {
      final InputStreamReader isr
        = enc == null
          ? new InputStreamReader((new BufferedInputStream(is)))
          : new InputStreamReader((new BufferedInputStream(is)), enc);
      try {
        setLines(_loadLines(isr));
      } finally {
        isr.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * ファイルを読み込みます。
   */
  public void load() {
    try {
      _init(new FileInputStream(_file), _enc);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private String[] _loadLines(final InputStreamReader isr) {
    List lines = new ArrayList();
    int c;
    StringBuffer sb = new StringBuffer();
    try {
      boolean is0d = false;
      while (true) {
        c = isr.read();
        // A line ends at '\n', at end of input, or at any character after a lone '\r'. Trace of
        // "a\r\nb": the '\r' is appended and marked, the '\n' closes "a\r", and end of input
        // closes "b". Empty lines between two '\n' are kept, but end of input with an empty buffer
        // adds nothing, so a final newline does not add a blank line.
        if (c == 10 || c == -1 || is0d) {
          if (sb.length() > 0 || c == 10) {
            lines.add(sb.toString());
            sb = new StringBuffer();
            // The character after a lone '\r' starts the next line, so "a\rb" gives "a\r" and "b".
            if (is0d && c != 10 && c != -1)
              sb.append((char)c);
          }
          is0d = false;
          if (c == -1)
            break;
        } else {
          if (c == 13)
            is0d = true;
          sb.append((char)c);
        }
      }
    } catch (IOException e) {
    } catch (Exception e) {
      e.printStackTrace();
    }
    return (String[])lines.toArray(new String[lines.size()]);
  }

  /**
   * lines の内容で行設定を行います。
   * 前の内容はクリアされます。
   *
   * @param lines 行データ
   */
  public synchronized void setLines(String[] lines) {
    // Replaces the current contents completely. getLines returns a new array each call, so
    // changing that array does not change the stored lines.
    _lines.clear();
    for (int i = 0; i < lines.length; i++)
      _lines.add(lines[i]);
  }

  public synchronized String[] getLines() {
    return (String[])_lines.toArray(new String[0]);
  }

  public File getFile() {
    return _file;
  }

  public String getFilename() {
    return _file != null ? _file.getName() : null;
  }

  public String getAbsolutePath() {
    return _file != null ? _file.getAbsolutePath() : null;
  }

  public boolean save() {
    return save(_file);
  }

  /**
   * 指定ファイル名でセーブします。
   *
   * @return 書き込めた場合 true
   */
  public boolean save(String filename) {
    return save(new File(filename));
  }

  /**
   * 指定ファイルでセーブします。
   *
   * @return 書き込めた場合 true
   */
  public synchronized boolean save(File file) {
    try {
      // When _file is null, as with the stream or no-argument constructors, the output stream
      // cannot be opened, so the exception is printed and false is returned.
      return _outputLines(new FileOutputStream(file), _enc);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 各行を出力します。
   */
  private boolean _outputLines(final OutputStream os, final String enc) {
    try {
      final OutputStreamWriter osw
        = enc == null
          ? new OutputStreamWriter((new BufferedOutputStream(os)))
          : new OutputStreamWriter((new BufferedOutputStream(os)), enc);
      try {
        // Each stored line is written followed by "\n". A line read as "a\r" therefore goes back
        // out as "a\r\n", which keeps CRLF endings.
        for (int i = 0; i < _lines.size(); i++)
          osw.write((String)_lines.get(i) + "\n");
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      } finally {
        osw.flush();
        osw.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * キーを取得します。
   *    = が存在しない行に対しては、行全体をキーとして取得します。
   *
   * @param keyHead 前方一致キー / 前方一致行
   * @return 指定された文字列からはじまるキー / 行(該当なければ 空)
   */
  public String[] keys(String keyHead) {
    // Compares the start of the whole line, ignoring case. It returns the text before the first
    // '=' untrimmed, or the whole line if there is no '='.
    String lowerKey = keyHead.toLowerCase();
    List keyList = new ArrayList();
    for (int i = 0; i < _lines.size(); i++) {
      String line = (String)_lines.get(i);
      if (line.toLowerCase().startsWith(lowerKey)) {
        int idx = line.indexOf('=');
        if (idx >= 0)
          keyList.add(line.substring(0, idx));
        else
          keyList.add(line);
      }
    }
    return (String[])keyList.toArray(new String[0]);
  }

  public String getString(String key) {
    return getString(key, null);
  }

  public String getString(String key, String def) {
    int n = _getIndex(key);
    if (n < 0)
      return def;
    else
      return getString(n);
  }

  public String getString(int n) {
    if (n >= 0 && n < _lines.size()) {
      String text = (String)_lines.get(n);
      int from = 0;
      int to = text.length();

      // The trailing "\r" is cut before taking the text after the first '='. For example,
      // "Port=80\r" gives "80", and a line with no '=' gives the whole line without the "\r".
      if (text.endsWith("\r"))
        to--;
      int idx = text.indexOf('=');
      if (idx >= 0)
        from = idx + 1;

      return text.substring(from, to);
    } else {
      return null;
    }
  }

  public int getInt(String key, int def) {
    int n = def;
    try {
      // A value that is missing or not a number falls back to def without any message.
      String v = getString(key);
      if (v != null)
        n = Integer.parseInt(v.trim());
    } catch (Exception e) {
    }
    return n;
  }

  public boolean getBoolean(String key, boolean def) {
    boolean b = def;
    try {
      String v = getString(key);
      // Any value that is present but is not "true" in any letter case gives false, not def.
      if (v != null)
        b = Boolean.valueOf(v.trim());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return b;
  }

  /**
   * Returns the first line whose part before '=' matches the key after trimming and ignoring case,
   * or -1. trim() also removes a trailing "\r". The key argument is lower-cased but not trimmed.
   */
  private int _getIndex(String key) {
    String lowerKey = key.toLowerCase();

    for (int i = 0; i < _lines.size(); i++) {
      String text = (String)_lines.get(i);
      int idx = text.indexOf('=');
      if (idx >= 0)
        text = text.substring(0, idx);

      if (text.trim().toLowerCase().equals(lowerKey))
        return i;
    }
    return -1;
  }

  public void put(String key, String val) {
    int n = _getIndex(key);
    if (n >= 0) {
      String line = (String)_lines.get(n);
      String head;
      int idx = line.indexOf('=');
      if (idx >= 0)
        head = line.substring(0, idx);
      else
        head = line;
      // Keeps the existing key text as written, including its case and spaces, and replaces
      // everything after it. For example, put("port","90") on "Port =80\r" gives "Port =90". A key
      // that is not found is added as a new last line.
      _lines.set(n, head + "=" + val);
    } else {
      _lines.add(key + "=" + val);
    }
  }
}
