/*
 * Supplies the luncheon-seminar variant of the name-card password check screen: its header and
 * no-connection texts, what to record after authentication, and which page to open first. Both
 * setAuthOk and getStartUrl branch on the NameCardStatus value stored under key 3.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;

import jp.co.prineza.myschedule.common.NameCardStatus;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class LuncheonICPWCheckActivity extends NameCardPWCheckActivity {

	@Override
	protected CharSequence getHeaderTitle() {
		return getText(ResourceConverter.convertId(R.string.ja_luncheonSeminar2));
	}

	@Override
	protected CharSequence getNoConnectionText() {
		return getText(ResourceConverter.convertId(R.string.ja_textDlNoConnection));
	}

	@Override
	protected void setAuthOk(String loginIId) {
		// An empty login id leaves the stored status untouched.
		if (StringUtils.isEmpty(loginIId)) {
			return;
		}

		Context context = getApplicationContext();

		switch (NameCardStatus.getStatus(context, 3)) {
		case 1:
			NameCardStatus.login(context, 3, loginIId);
			break;
		case 2:
			NameCardStatus.setAgreementOn(context, 3);
			break;
		}
	}

	@Override
	protected String getStartUrl(String loginId) {
		CharSequence urlText = getText(ResourceConverter.convertId(R.string.ja_textDlAuthUrl));
		Context context = getApplicationContext();

		String startUrl = "";
		if (!StringUtils.isEmpty(loginId)) {
			startUrl = LuncheonActivity.buildStartUrl(urlText + "1_text.php", loginId, true);
		} else {
			// Without a login id the start page depends on the stored status; a status other than
			// 1 or 2 leaves the URL empty.
			switch (NameCardStatus.getStatus(context, 3)) {
			case 1:
				startUrl = urlText + "textlogin.php";
				break;
			case 2:
				String  dbLoginId = NameCardStatus.getLoginId(this, 3);
				startUrl = LuncheonActivity.buildStartUrl(urlText + "textlogin.php", dbLoginId, false);
				break;
			}
		}

		return startUrl;
	}
}
