package SylaVik;

import java.util.Hashtable;

/*
 * Singleton class which contain the error
 * messages in English and translated messages.
 */

public class MessageCatalog implements MessageSource
	{
	/*
	 * Static member holding an instance
	 * of the MessageCatalog object.  This
	 * is initialized when the class is
	 * loaded.
	 */
	public static MessageCatalog INSTANCE = new MessageCatalog();

	/*
	 * HashTable stores the message in english (key) and its corresponding
	 * translation (value).
	 */
	private Hashtable<String, String> messages = null;

	/*
	 * Protected constructor initializes the message hash table.
        */
	protected MessageCatalog()
		{
		// Keys must match the English text exactly, including punctuation and quotes; a single
		// differing character means no translation.
		messages = new Hashtable<>();

		messages
			.put(
				"The 'objectname' input attribute must be specified.",
				"'objectname'入力属性を指定する必要があります。");

		messages
			.put(
				"The 'convertedstatus' input attribute must be specified.",
				"'convertedstatus'入力属性を指定する必要があります。");

		messages
			.put(
				"The 'leadid' input attribute must be specified.",
				"'leadid'入力属性を指定する必要があります。");

		messages
			.put(
				"The 'ownerid' input attribute must be specified.",
				"'ownerid'入力属性を指定する必要があります。");

		messages
			.put(
				"Unable to login. Please check the Login Url.",
				"ログインできません。ログインUrlをご確認ください。");

		messages
			.put(
				"Invalid action type.",
				"無効なアクションタイプです。");

		messages
			.put(
				"Login failed: You must provide a user and password to login.",
				"ログインに失敗しました。ユーザー名・パスワードを入力する必要があります。");

		messages
			.put(
				"The number of input rows does not match the number of input id's! Please make sure that there is an id for each updated row.",
				"入力行の数が入力IDの数と一致していません！更新した各行に対してIDが存在していることをご確認ください。");

		messages
			.put(
				"The count of fileData does not match with count of fileAttachments.",
				"fileDataの数がfileAttachmentsの数と一致していません。");

		messages
			.put(
				"Server URL or Session ID are not defined.",
				"Server URLまたはSession IDが定義されていません。");

		messages
			.put(
				"You must set an ExternalIdColumn to perform an Upsert action.",
				"Upsert操作を実行するには、ExternalIdColumnを設定する必要があります。");

		messages
			.put(
				"Invalid action. Action must be either insert, update, upsert, or delete.",
				"無効なアクションです。挿入、更新、upsert、削除のアクションタイプのみが使用できます。");

		messages
			.put(
				"The 'id' input attribute must be specified.",
				"'id'入力属性を指定する必要があります。");


		// Both phrasings of the objectname message map to the same translation.
		messages
			.put(
				"The input attribute 'objectname' must be specified.",
				"'objectname'入力属性を指定する必要があります。");


		messages
			.put(
				"Get authentication cookies failed, please check your username and password.",
				"認証クッキーの取得に失敗しました。ユーザー名・パスワードをご確認ください。");

		messages
			.put(
				"The 'startdate' or 'enddate' input attribute must be specified.",
				"'startdate'または'enddate'入力属性を指定する必要があります。");

		messages
			.put(
				"The response received from Salesforce was invalid.",
				"Salesforceから受信された応答が無効です。");

		messages
			.put(
				"The 'query' input attribute must be specified.",
				"'query'入力属性を指定する必要があります。");

		messages
			.put(
				"The 'querylocator' input attribute must be specified.",
				"'querylocator'入力属性を指定する必要があります。");


		// The placeholders are kept in the translation so formatting after lookup can still fill
		// them.
		messages
			.put(
				"{0} The description was: {1}",
				"{0} 説明：{1}");


		messages
			.put(
				"Could not understand the response from Salesforce! Try to enable logging for more information.",
				"Salesforceからの応答が理解できません！詳細については、ログ機能を有効にしてください。");

		messages
			.put(
				"Internal BelvoMex error: ctx is null in call to ExecSoapService",
				"内部Examplebusエラー：ctxはExecSoapServiceへの呼び出しにnullです。");

		messages
			.put(
				"Unable to process SOAP response, conversion from byte to string failed.",
				"SOAP応答が処理できません。バイトから文字列への変換に失敗しました。");
		}

	/*
	 * Look up the translation of the message for the given language.
	 * If there is no translation, the original string is returned.
	 */
	public String localize(String langCode,
		   String key)
		{
		String value = key;
		// langCode must not be null. Only Japanese is looked up; any other code returns the key
		// unchanged.
		if ( langCode
			.equals(MessageLocalizer.LANG_JA)
			)
			{
			// With Japanese selected, a null key throws, because Hashtable rejects null keys.
			String message = messages
				.get(key);
			if ( message
				!= null
				)
				{
				value
					= message;
				}
			}

		return value;
		}

	/*
	 * Formats the message identified by the key with the given
	 * insert values, using this catalog for translation.
	 */
	public static String format(String key,
		Object... args
		)
		{
		// Lookups go through INSTANCE, so only this catalog's translations apply.
		return MessageLocalizer
			.format(
				INSTANCE,
				key,
				args);
		}

	/*
	 * Builds an exception given the code, a key
	 * to a message and the parameters.
	 */
	public static RsbException createError(
		String code,
		String key,
		Object... args
		)
		{
		return MessageLocalizer
			.createError(
				INSTANCE,
				code,
				key,
				args);
		}
	}
