/*
 * Provides string helpers: MD5 hex digests, token joining, regex search and replace, format
 * checks, stream reading, red HTML text and whitespace trimming. The regex helpers share one
 * compiled-pattern cache, keyed by the pattern text plus a suffix for the match mode, so each
 * pattern is compiled once per mode and reused across calls. A null or empty source gives an empty
 * result in MD5, findString and findStrings rather than an exception.
 */
package com.sdk.libproject.util;

import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具。
 * 1. 字符串操作。
 * 2. 消息摘要。
 * 3. 数据校验。
 * 4. 颜色处理。
 */
public class LibStringUtil
{
  /**
   * Cache keys are built as follows: findString uses the bare pattern or pattern + "true";
   * findStrings uses pattern + "true" or "false"; replace uses the text + "literal"; replaceAll
   * uses the bare pattern. Entries are never removed.
   */
  private static final ConcurrentHashMap< String, Pattern > PATTERNS = new ConcurrentHashMap< String, Pattern >();
  
  /**
   * 字符串32位MD5加密。
   * @param source 原始的字符串。
   * @return 32位MD5加密后的字符串。
   */
  public static String MD5( final String source )
  {
    if ( isNullOrEmpty( source ) )
    {
      return "";
    }

    String result = "";

    try
    {
      MessageDigest digester = MessageDigest.getInstance( "MD5" );

      // 每个字符只取低8位参与摘要。
      char[] charArray = source.toCharArray();
      byte[] byteArray = new byte[ charArray.length ];

      for ( int i = 0; i < charArray.length; i++ )
      {
        byteArray[ i ] = (byte) charArray[ i ];
      }

      byte[] md5Array = digester.digest( byteArray );
      StringBuilder sb = new StringBuilder();
      int i = 0;

      for ( int size = md5Array.length; i < size; i++ )
      {
        // Masking turns the signed byte into a value from 0 to 255, and values below 16 get a
        // leading zero. For example, byte -1 gives "ff" and 10 gives "0a", so the 16-byte digest
        // always yields 32 hex characters.
        int x = md5Array[ i ] & 0x000000FF;

        if ( x < 0x10 )
        {
          sb.append( "0" );
        }

        sb.append( Integer.toHexString( x ) );
      }

      result = sb.toString();
    }
    catch ( NoSuchAlgorithmException e )
    {
      e.printStackTrace();
    }

    return result;
  }
  
  public static <T> String concat( String token, T[] array )
  {
    StringBuilder builder = new StringBuilder();
    
    for ( T element : array )
    {
      builder.append( element ).append( token );
    }

    // Each element is followed by the token, and then the last character is cut off. For example,
    // "," with [a, b] builds "a,b," and returns "a,b"; an empty array gives "".
    return builder.length() > 1 ? builder.substring( 0, builder.length() - 1 ) : "";
  }


  /**
   * 在字符串中查找符合规则的子串。
   * @param pattern 查找的规则。
   * @param source 原始的字符串。
   * @return 查找到的满足正则表达式规则的字符串。
   */
  public static String findString( final String pattern, final String source )
  {
    return findString( pattern, source, false );
  }

  /**
   * 在字符串中查找符合规则的子串，可以忽略大小写。
   * @param pattern 查找的规则。
   * @param source 原始的字符串。
   * @param ignoreCase 是否忽略大小写。
   * @return 查找到的满足正则表达式规则的字符串，如果存在多个满足条件的子串，返回第一个。
   */
  public static String findString( final String pattern, final String source, boolean ignoreCase )
  {
    if ( isNullOrEmpty( source ) )
    {
      return "";
    }

    Pattern p = null;
    String key = ignoreCase ? pattern + "true" : pattern;

    if ( PATTERNS.containsKey( key ) )
    {
      p = PATTERNS.get( key );
    }
    else
    {
      if ( ignoreCase )
      {
        p = Pattern.compile( pattern, Pattern.CASE_INSENSITIVE );
        PATTERNS.put( key, p );
      }
      else
      {
        p = Pattern.compile( pattern );
        PATTERNS.put( key, p );
      }
    }

    Matcher m = p.matcher( source );

    if ( m.find() )
    {
      // If the pattern has a capturing group, the first group is returned; otherwise the whole
      // match is. For example, "id=(\\d+)" on "id=42" gives "42".
      return m.groupCount() > 0 ? m.group( 1 ) : m.group();
    }

    return "";
  }

  /**
   * 在字符串中查找符合规则的所有子串。
   * @param pattern 查找的规则。
   * @param source 原始的字符串。
   * @return 查找到的满足正则表达式规则字符串集合。
   */
  public static ArrayList< String > findStrings( final String pattern, final String source )
  {
    return findStrings( pattern, source, false );
  }

  /**
   * 在字符串中查找符合规则的所有子串。
   * @param pattern 查找的规则。
   * @param source 原始的字符串。
   * @param ignoreCase 是否忽略大小写。
   * @return 查找到的满足正则表达式规则字符串集合。
   */
  public static ArrayList< String > findStrings( final String pattern, final String source, boolean ignoreCase )
  {
    ArrayList< String > result = new ArrayList< String >();

    if ( isNullOrEmpty( source ) )
    {
      return result;
    }

    Pattern p = null;

    if ( PATTERNS.containsKey( pattern + ignoreCase ) )
    {
      p = PATTERNS.get( pattern + ignoreCase );
    }
    else
    {
      if ( ignoreCase )
      {
        p = Pattern.compile( pattern, Pattern.CASE_INSENSITIVE );
        PATTERNS.put( pattern + ignoreCase, p );
      }
      else
      {
        p = Pattern.compile( pattern );
        PATTERNS.put( pattern + ignoreCase, p );
      }
    }

    Matcher m = p.matcher( source );

    // Each match adds one entry, in order of appearance, using group 1 when the pattern has
    // groups, the same way findString does.
    while( m.find() )
    {
      if ( m.groupCount() > 0 )
      {
        result.add( m.group( 1 ) );
      }
      else
      {
        result.add( m.group() );
      }
    }

    return result;
  }

  /**
   * 判定是否为Email。
   * @param source 待检测的字符串。
   * @return Email格式正确返回true，不正确返回false。
   */
  public static boolean isEmail( final String source )
  {
    // The pattern is compiled on every call and is not cached. The whole string must match, ending
    // in a dot and a top-level part of at least two letters.
    String pattern = "^([a-z0-9A-Z]+[-_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

    return Pattern.compile( pattern ).matcher( source ).matches();
  }

  /**
   * 判定给定的字符串是否为Null或者长度为0。
   * @param source 待判定的字符串。
   * @return Null或者长度为0返回true，否则返回false。
   */
  public static boolean isNullOrEmpty( final String source )
  {
    return source == null || source.length() == 0;
  }

  /**
   * 判定是否为手机号码。
   * @param source 待判定的字符串。
   * @return 是手机号码返回true，不是返回false。
   */
  public static boolean isPhone( final String source )
  {
    // Matches only when the whole string is one of the listed 13, 15 or 18 prefixes followed by
    // exactly eight digits, 11 characters in all.
    String pattern = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";

    return Pattern.compile( pattern ).matcher( source ).matches();
  }

  /**
   * 读取输入流。
   * @param in 待读取的输入流。
   * @return in中读取到的文本信息。
   */
  public static String readFromStream( InputStream in )
  {
    return readFromStream( in, null );
  }


  /**
   * 读取输入流。
   * @param in 待读取的输入流。
   * @param character 字符集。
   * @return in中读取到的文本信息。
   */
  public static String readFromStream( InputStream in, String character )
  {
    if ( in == null )
    {
      return "";
    }

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    int len = 0;

    try
    {
      // Reads one byte per call until read() returns -1. The stream is not closed here, so the
      // caller still owns it.
      while( -1 != ( len = in.read() ) )
      {
        bos.write( len );
      }

      // Without a charset, the bytes are decoded with the platform default. An unknown charset
      // name throws UnsupportedEncodingException, which is an IOException, so the result is then
      // "".
      return character == null ? bos.toString() : bos.toString( character );
    }
    catch ( IOException e )
    {
      return "";
    }
  }

  /**
   * 变红显示字符串。
   * @param previous 红色文本之前的文本。
   * @param target 显示为红色的文本。
   * @param next 红色文本之后的文本。
   * @return 返回需要设置的文本，即调用TextView#setText( 返回值 )。
   */
  public static CharSequence redString( final String previous, final String target, final String next )
  {
    StringBuffer buffer = new StringBuffer();

    buffer.append( previous );
    // The arguments go into the markup unchanged, so any HTML inside them is also interpreted by
    // Html.fromHtml, and a null argument appears as the text "null".
    buffer.append( "<font size=5 color=#ff0000>" ).append( target ).append( "</font>" );
    buffer.append( next );

    return Html.fromHtml( buffer.toString() );
  }

  /**
   * 按字面内容替换字符串中的指定文本。
   * @param source 原始的需要替换的字符串。
   * @param oldstring 需要被替换的文本。
   * @param newstring 需要替换成的目标文本。
   * @return 将source中所有oldstring替换为newstring之后的字符串。
   */
  public static String replace( String source, final CharSequence oldstring, final CharSequence newstring )
  {
    String oldS = oldstring.toString();
    Pattern p = null;
    // The "literal" suffix keeps literal patterns apart from regular ones in the shared cache.
    String key = oldS + "literal";
    
    if ( PATTERNS.containsKey( key ) )
    {
      p = PATTERNS.get( key );
    }
    else
    {
      p = Pattern.compile( oldS, Pattern.LITERAL );
      PATTERNS.put( key, p );
    }

    String newS = newstring.toString();

    // Both sides are taken literally: Pattern.LITERAL covers the search text and quoteReplacement
    // covers the new text. For example, replacing "." with "$" in "a.b" gives "a$b".
    return p.matcher( source ).replaceAll( Matcher.quoteReplacement( newS ) );
  }

  /**
   * 替换字符串中符合条件的。
   * @param source 原始的需要替换的字符串。
   * @param pattern 查找的规则。
   * @param value 需要替换成的目标字符串。
   * @return 将source中符合指定规则的部分替换为value之后的字符串。
   */
  public static String replaceAll( String source, String pattern, String value )
  {
    Pattern p = null;
    
    if ( PATTERNS.containsKey( pattern ) )
    {
      p = PATTERNS.get( pattern );
    }
    else
    {
      p = Pattern.compile( pattern );
      PATTERNS.put( pattern, p );
    }

    // Unlike replace, value is a regex replacement here, so "$1" inserts group 1 and a bare "$" or
    // "\\" is treated as replacement syntax.
    return p.matcher( source ).replaceAll( value );
  }

  /*
   * Trim 去除字符串两端的空白符（包括控制字符和全角空格）
   */
  public static String trim( String str )
  {
    int begin = 0;
    int end = str.length();
    char[] charArray = str.toCharArray();

    // Characters up to U+0020 (spaces and control characters) and the full-width space U+3000 are
    // skipped at both ends. An all-blank string ends with begin == end and returns "".
    while ( begin < end && ( charArray[begin] <= ' ' || charArray[begin] == '\u3000' ) )
    {
      begin++;
    }

    while ( begin < end && ( charArray[ end - 1 ] <= ' ' || charArray[ end - 1 ] == '\u3000' ) )
    {
      end--;
    }

    if ( begin > 0 || end < str.length() )
    {
      return str.substring( begin, end );
    }

    // Nothing was cut, so the same instance is returned.
    return str;
  }

  /**
   * 如果字符串数据为空，替换为空字符串。
   * @param value 将要判定的字符串。
   * @return 如果参数为空，则返回零长度字符串，反之返回参数值。
   */
  public static String validate( final String value )
  {
    return value == null ? "" : value;
  }
}
