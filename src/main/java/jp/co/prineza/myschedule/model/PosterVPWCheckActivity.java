/*
 * Password-check screen for the digital poster service, reusing NameCardPWCheckActivity and
 * supplying its header text, its no-connection text, the post-authentication step and the start
 * URL. Both the login step and the URL choice depend on the status NameCardStatus reports for key
 * 2.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;

import jp.co.prineza.myschedule.common.NameCardStatus;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class PosterVPWCheckActivity extends NameCardPWCheckActivity
{
	@Override
	protected CharSequence getHeaderTitle()
	{
		int id = ResourceConverter.convertId( R.string.ja_digitalPoster );
		return getText( id );
	}

	@Override
	protected CharSequence getNoConnectionText()
	{
		int id = ResourceConverter.convertId( R.string.ja_digitalPosterNoConnection );
		return getText( id );
	}

	@Override
	protected void setAuthOk( String loginId )
	{
		// With a login ID, status 1 logs in with it and status 2 only records agreement; other
		// statuses, or an empty ID, change nothing.
		if( !StringUtils.isEmpty( loginId ) ) {
			Context ctx = getApplicationContext();
			int status = NameCardStatus.getStatus( ctx, 2 );
			switch( status ) {
			case 1:
				NameCardStatus.login( ctx, 2, loginId );
				break;
			case 2:
				NameCardStatus.setAgreementOn( ctx, 2 );
				break;
			}
		}
	}

	@Override
	protected String getStartUrl( String loginId )
	{
		String url = "";

		int id = ResourceConverter.convertId( R.string.ja_digitalPosterAuthUrl );
		CharSequence urlParam = getText( id );

		Context ctx = getApplicationContext();
		// Without a login ID, status 1 opens the plain login page and status 2 reuses the stored
		// login ID with false; any other status returns an empty URL.
		if( !StringUtils.isEmpty( loginId ) ) {
			//ログインIDが渡されている＝認証OK
			url = LuncheonActivity.buildStartUrl( urlParam + "1_poster.php", loginId, true );
		} else {
			//ログインIDが渡されていない
			int status = NameCardStatus.getStatus( ctx, 2 );
			switch( status ) {
			case 1: {
				url = urlParam + "posterlogin.php";
				break;
			}
			case 2: {
				loginId = NameCardStatus.getLoginId( this, 2 );
				url = LuncheonActivity.buildStartUrl( urlParam + "posterlogin.php", loginId, false );
				break;
			}
			}
		}
		return url;
	}
}
