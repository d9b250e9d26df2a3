package com.solreto.invoicecheck.hand;

import com.solreto.invoicecheck.android.R;

/**
 * 接口常量：请求号、响应号、状态码及各类枚举
 */
public class InterFace {

	/**
	 * 请求号 handle，服务端以 handleResp 应答（请求号+100）
	 */
	public enum Handle {
		/**
		 * Each response number is the request number plus 100. For example, LOGIN 1 answers as 101
		 * and ADVERTISEMENT_LIST 53 as 153.
		 */
		LOGIN(1), LOGOUT(2), USER_PWD(3), LOST_PWD(4), GET_PARAMS(5), SMS_LOST_PWD(6), REG_Q(7), REG(8),
		VALIDATE_QUESTION(9), VALIDATE_SMS_KAPTCHA(10), SEND_SMS(11), USERCENTER_3(12), USER_INFO(13),
		VALIDATE_IDCARD(14), USER_QUERY(15), NEW_QUESTION(16), UPDATE_QUESTION(17), QUESTION_EXIST(18),
		QUESTION_EXACTNESS(19), QUERY_INVOICE(20), QUERY_HIS(21), INPUT_QUERY_3(22), DONATE(23),
		UCOUPONS_TYPE(24), RECEIVEUSEDRECORD_EXCHANGE_LIST(25), RECEIVEUSEDRECORD(26), COUPONS_USE(27),
		MY_LOTTERY_POOL(28), MY_DONATE_POOL(29), QUERY_SCORE_LIST(30), CURR_SIGNIN(31), SIGNIN(32),
		PARTAKE(33), UCOUPONS_LIST(34), UCOUPONS(35), EXCHANGE_COUPONS(36), COMMONWEAL_ORG(37),
		NEWS_LIST(38), INDEX_NEW(39), NEWS(40), SUG(41), OPINION_DETAIL(42), OPINION_LIST(43),
		QUERY_HIS_LIST(44), VCARD_CREATE(45), VCARD_UPDATE(46), VCARD_DELETE(47), VCARD_SHOW(48),
		VCARD_QUERY(49), QUESTION_QUERY(50), USER_QUESTION(51), CHECK_VERSION(52), ADVERTISEMENT_LIST(53);

		public final int ecode;

		Handle(int ecode) {
			this.ecode = ecode;
		}

		/**
		 * Derived from ecode, so changing a request number also changes its expected response.
		 */
		public int getHandleResp() {
			return ecode + 100;
		}
	}

	/**
	 * 直接比较的响应号，与 Handle 同名者一致
	 */
	public enum HandleResp {
		/**
		 * Derived from Handle, so UCOUPONS_TYPE here is 24 + 100 = 124.
		 */
		UCOUPONS_TYPE(Handle.UCOUPONS_TYPE), RECEIVEUSEDRECORD_EXCHANGE_LIST(Handle.RECEIVEUSEDRECORD_EXCHANGE_LIST),
		RECEIVEUSEDRECORD(Handle.RECEIVEUSEDRECORD), COUPONS_USE(Handle.COUPONS_USE),
		QUERY_SCORE_LIST(Handle.QUERY_SCORE_LIST), UCOUPONS_LIST(Handle.UCOUPONS_LIST), UCOUPONS(Handle.UCOUPONS),
		EXCHANGE_COUPONS(Handle.EXCHANGE_COUPONS), QUERY_HIS_LIST(Handle.QUERY_HIS_LIST);

		public final int ecode;

		HandleResp(Handle handle) {
			this.ecode = handle.getHandleResp();
		}
	}

	/**
	 * 返回状态
	 */
	public enum Result {
		SUCCESS(1);

		public final int ecode;

		Result(int ecode) {
			this.ecode = ecode;
		}
	}

	/**
	 * 发票查询方式：扫描、历史、手工输入
	 */
	public enum INVOICE_QUERY_TYPE {
		/**
		 * The wire value is the constant's name, so renaming a constant changes what is sent.
		 */
		CODE, IID, CHECK;

		public final String ecode;

		INVOICE_QUERY_TYPE() {
			this.ecode = name();
		}
	}

	/**
	 * 发票查验状态（i_fpzt：1 正常，2 作废，3 冲红，4 空白作废，其他 无效）
	 */
	public enum INVOICE_CHECK_STATE {
		/** 正常，未被他人有效查验过 */
		NORMAL(1, R.drawable.invoice_normal_yes),
		/** 正常，已被他人有效查验 */
		NORMAL_YES(2, R.drawable.invoice_normal_no),
		/** 作废 */
		ZFP(3, R.drawable.invoice_invalid),
		/** 冲红 */
		CHP(4, R.drawable.invoice_rush_red),
		/** 空白作废 */
		BLANK_INVALID(5, R.drawable.invoice_blank_invalid),
		/** 无效 */
		INVALID(6, R.drawable.invoice_invalid);

		public final int ecode;
		final int image;

		INVOICE_CHECK_STATE(int ecode, int image) {
			this.ecode = ecode;
			this.image = image;
		}

		/**
		 * Overloads the built-in valueOf(String). An unknown code returns INVALID instead of
		 * throwing.
		 */
		public static INVOICE_CHECK_STATE valueOf(int ecode) {
			for (INVOICE_CHECK_STATE state : values()) {
				if (state.ecode == ecode) {
					return state;
				}
			}
			return INVALID;
		}

		/**
		 * An unknown code gives the INVALID image.
		 */
		public static int valueImageOf(int ecode) {
			return valueOf(ecode).image;
		}

		/** 按发票状态 i_fpzt 取字体颜色 */
		public static int valueColorOf(int i_fpzt) {
			// Keyed on i_fpzt directly, not through ecode. Any value other than 1 to 4 gives the
			// invalid colour.
			switch (i_fpzt) {
			case 1:
				return R.color.invoice_normal;
			case 2:
				return R.color.invoice_state_zfp;
			case 3:
				return R.color.invoice_state_chp;
			case 4:
				return R.color.invoice_rush_red;
			default:
				return R.color.invoice_invalid;
			}
		}
	}

	/**
	 * 分享方式
	 */
	public enum SHARETYPE {
		SINA_WEIBO("新浪微博"), TENCENT_WEIBO("腾讯微博"), QZONE("QQ空间"), WEIXIN_FRIENDS("微信好友"),
		WEIXIN_CIRCLE("微信朋友圈"), QQ_FRIENDS("QQ好友"), MESSAGE("短信");

		public final String ecode;
		public final String ename;

		/**
		 * ecode is the constant name. WXEntryActivity compares the shareType extra against
		 * WEIXIN_CIRCLE.ecode.
		 */
		SHARETYPE(String ename) {
			this.ecode = name();
			this.ename = ename;
		}
	}

	/**
	 * 短信验证码用途
	 */
	public enum SEND_SM_TYPE {
		REGISTER_USER, RESET_PASSWROD;

		public final String ecode;

		/**
		 * The wire value is the constant name, so renaming one changes the request.
		 */
		SEND_SM_TYPE() {
			this.ecode = name();
		}
	}

	/**
	 * 积分类型
	 */
	public enum ScoreType {
		CHECK("发票查验"), SIGNIN("每日签到"), PARTAKE("分享"), EXCHANGE("兑换"), IDCARD("完善身份证"),
		DONATE("捐赠"), LOTTERY("中奖");

		public final String ename;

		ScoreType(String ename) {
			this.ename = ename;
		}
	}

	/**
	 * 意见反馈处理状态
	 */
	public enum UopinionState {
		/**
		 * The states are string codes "0" and "1", not ints.
		 */
		UNTREATED("0"), PROCESSED("1");

		public final String ecode;

		UopinionState(String ecode) {
			this.ecode = ecode;
		}
	}
}
