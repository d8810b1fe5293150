/*
 * Turns server JSON response strings into the app's model objects. Each method builds a JSONObject
 * from the string, reads fixed keys, copies them into a model through setters and returns the
 * model, or in some cases fills a Users object the caller passes in. List responses carry a "size"
 * count and store their items under the string keys "0", "1" and so on. A JSONException is caught
 * and printed, and the method then returns whatever was filled before the failing key. No state is
 * shared between calls apart from the stored context.
 */
package com.dalnonia.friedrice.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.dalnonia.friedrice.enter.MainDatas;
import com.dalnonia.friedrice.enter.MainDateInfo;
import com.dalnonia.friedrice.integral.IntegralExchangeInfo;
import com.dalnonia.friedrice.integral.IntegralInfo;
import com.dalnonia.friedrice.integral.IntegralRecord;
import com.dalnonia.friedrice.integral.PersonVipCardInfo;
import com.dalnonia.friedrice.login.Users;
import com.dalnonia.friedrice.person.PersonalInfo;
import com.dalnonia.friedrice.person.PersonalInfos;
import com.dalnonia.friedrice.person.PersonalResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserDatas {

	Context context;

	public ParserDatas(Context context) {
		this.context = context;
	}

	/**
	 * Fills the caller's user instead of returning a new object: "yes" goes to rt, then "id" goes
	 * to id, so a missing "id" still leaves rt set.
	 */
	public void parserJson(String json, Users user) {
		try {
			JSONObject jsons = new JSONObject(json);
			String result = jsons.getString("yes");
			user.setRt(result);
			String id = jsons.getString("id");
			user.setId(id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The list gets the caller's user only when "yes" parses, so an empty list means the response
	 * could not be read.
	 */
	public List<Users> ForgetJson(String json, Users user) {
		List<Users> users = new ArrayList<Users>();

		try {
			JSONObject jsons = new JSONObject(json);
			String result = jsons.getString("yes");
			user.setRtmsg(result);

			users.add(user);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return users;
	}

	/**
	 * A missing or unparseable "yes" returns a PersonalInfos with nothing set.
	 */
	public PersonalInfos PersonSucceedJson(String json) {

		PersonalInfos infos = new PersonalInfos();

		try {
			JSONObject jsonObject = new JSONObject(json);
			String succeed = jsonObject.getString("yes");
			infos.setSuccess_ok(succeed);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return infos;
	}

	/**
	 * The user is added only after both "yes" and "recharge" are read; without "recharge", rt is
	 * already set on the passed user but the list comes back empty.
	 */
	public List<Users> SendgetJson(String json, Users user) {
		List<Users> users = new ArrayList<Users>();

		try {
			JSONObject jsons = new JSONObject(json);
			String result = jsons.getString("yes");
			user.setRt(result);
			String mark = jsons.getString("recharge");
			user.setMark(mark);

			users.add(user);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return users;

	}

	/**
	 * Reads the "login" key rather than "yes" and echoes it to standard output before storing it
	 * in rt.
	 */
	public List<Users> SendgetForgetJson(String json, Users user) {
		List<Users> users = new ArrayList<Users>();

		try {
			JSONObject jsons = new JSONObject(json);
			String result = jsons.getString("login");
			System.out.println(result);
			user.setRt(result);

			users.add(user);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return users;

	}

	/**
	 * For example, a size of "2" reads the objects under "0" and "1". "text" is read after the
	 * loop, so a bad item leaves message as "" while keeping the items parsed before it.
	 */
	public MainDatas parserMainDate(String json) {
		ArrayList<MainDateInfo> infos = new ArrayList<MainDateInfo>();
		MainDateInfo info;
		String message = "";
		try {

			JSONObject jsonObject = new JSONObject(json);
			String size = jsonObject.getString("size");
			// Integer.parseInt is outside the JSONException catch, so a non-numeric size throws
			// NumberFormatException out of the method.
			for (int i = 0; i < Integer.parseInt(size); i++) {
				JSONObject jso = jsonObject.getJSONObject(String.valueOf(i));
				info = new MainDateInfo();
				info.setName(jso.getString("name"));
				info.setMessage(jso.getString("special"));
				info.setImageUrl(jso.getString("loc1"));
				infos.add(info);

			}
			message = jsonObject.getString("text");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new MainDatas(message, infos);
	}

	/**
	 * message is never assigned here, so the returned MainDatas always carries "". Each item takes
	 * its time as a long and its image from "pic1".
	 */
	public MainDatas parserMainMyorderDate(String json) {

		ArrayList<MainDateInfo> infos = new ArrayList<MainDateInfo>();
		MainDateInfo info;
		String message = "";
		try {

			JSONObject jsonObject = new JSONObject(json);
			String size = jsonObject.getString("size");
			for (int i = 0; i < Integer.parseInt(size); i++) {
				JSONObject jso = jsonObject.getJSONObject(String.valueOf(i));
				info = new MainDateInfo();
				info.setName(jso.getString("name"));
				info.setTime(jso.getLong("time"));
				info.setImageUrl(jso.getString("pic1"));
				infos.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new MainDatas(message, infos);
	}

	/**
	 * Uses the same numbered-key layout but returns the bare list, and takes the image from "loc"
	 * rather than "loc1".
	 */
	public ArrayList<MainDateInfo> parserTodayKitchenDate(String json) {

		ArrayList<MainDateInfo> infos = new ArrayList<MainDateInfo>();
		MainDateInfo info;
		try {

			JSONObject jsonObject = new JSONObject(json);
			String size = jsonObject.getString("size");
			for (int i = 0; i < Integer.parseInt(size); i++) {

				JSONObject jso = jsonObject.getJSONObject(String.valueOf(i));
				info = new MainDateInfo();
				info.setMessage(jso.getString("special"));
				info.setImageUrl(jso.getString("loc"));
				infos.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * The grade comes from the top-level "num" and the account figures from the nested object "0";
	 * phone, recharge sum, old voucher count and binding flag come from the top level. Info is
	 * attached only after all these reads, so any missing key returns a result with neither info
	 * nor isOk set.
	 */
	public PersonalResult peronalCenterJson(String json) {

		PersonalResult result = new PersonalResult();
		PersonalInfo info;
		try {
			JSONObject jsonObject = new JSONObject(json);

			String num = jsonObject.getString("num");
			JSONObject jse = jsonObject.getJSONObject("0");
			info = new PersonalInfo();
			info.setGrade(num);
			info.setId(jse.getInt("id"));
			info.setMoney(jse.getString("money"));
			info.setIntegral(jse.getString("integral"));
			info.setVoucher5(jse.getInt("voucher5"));
			info.setVoucher20(jse.getInt("voucher3"));
			info.setVoucher2(jse.getInt("voucher2"));
			// The top-level "oldVoucher" value feeds both expireVoucher and oldVoucher.
			info.setExpireVoucher(jsonObject.getInt("oldVoucher"));
			info.setPhoneNum(jsonObject.getString("phonenumber"));
			info.setChargeMoneySum(jsonObject.getInt("Recharge_Sum"));
			info.setOldVoucher(jsonObject.getInt("oldVoucher"));
			String isBound = jsonObject.getString("isbound");
			// Only the exact string "yes" sets the flag; any other value leaves the PersonalInfo
			// default in place.
			if (TextUtils.equals("yes", isBound)) {
				info.setBoundWeiXin(true);
			}

			result.setInfo(info);
			result.setIsOk(jsonObject.getString("yes"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * A null input returns null, while unparseable JSON or a missing "yes" returns "", so callers
	 * can tell no response from a bad one.
	 */
	public String VegetableShouCangJson(String json) {

		String result = "";
		try {
			if (json == null) {
				result = null;

			} else {

				JSONObject jsonObject = new JSONObject(json);
				result = jsonObject.getString("yes");
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The slots are read in this order: "3" friend, "0" family, "1" own address, "2" company. The
	 * first missing slot stops parsing, so a response without "0" keeps only the friend data.
	 */
	public PersonalInfos PersonAddressJson(String json) {
		PersonalInfos info = new PersonalInfos();

		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject jse = jsonObject.getJSONObject("3");
			String falgs_friend = jse.getString("friends");
			info.setFalgs_friend(falgs_friend);
			String friend_name = jse.getString("realname");
			info.setFriend_name(friend_name);
			String friend_phone = jse.getString("receivernumber");
			info.setFriend_phone(friend_phone);
			String defaults_friend = jse.getString("default1");
			info.setDefault_friend(defaults_friend);
			String friend_address = jse.getString("address");
			info.setFriend_address(friend_address);

			JSONObject Family = jsonObject.getJSONObject("0");
			String flag_family = Family.getString("family");
			info.setFalgs_family(flag_family);
			String defaults_family = Family.getString("default1");
			info.setDefault_family(defaults_family);
			String family_name = Family.getString("realname");
			info.setFamily_name(family_name);
			String family_phone = Family.getString("receivernumber");
			info.setFamily_phone(family_phone);
			String family_address = Family.getString("address");
			info.setFamily_address(family_address);

			JSONObject Address = jsonObject.getJSONObject("1");

			String flags = Address.getString("my");
			info.setFalgs(flags);
			String defaults = Address.getString("default1");
			info.setDefault_my(defaults);
			String name = Address.getString("realname");
			info.setName(name);
			String phone = Address.getString("receivernumber");
			info.setPhone(phone);
			String address = Address.getString("address");
			info.setAddress(address);

			JSONObject company = jsonObject.getJSONObject("2");
			String flag_company = company.getString("company");
			info.setFalgs_company(flag_company);
			String company_name = company.getString("realname");
			info.setCompany_name(company_name);
			String company_phone = company.getString("receivernumber");
			info.setCompany_phone(company_phone);
			String defaults_company = company.getString("default1");
			info.setDefault_company(defaults_company);
			String company_address = company.getString("address");
			info.setCompany_address(company_address);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;

	}

	/**
	 * isOk is set before the items. The finally block attaches infoList even after an exception,
	 * so the record keeps the items parsed before the failure.
	 */
	public IntegralRecord integralRecordJsom(String json) {

		IntegralRecord record = new IntegralRecord();
		ArrayList<IntegralInfo> infoList = new ArrayList<IntegralInfo>();

		try {
			JSONObject jsonObject = new JSONObject(json);
			record.setIsOk(jsonObject.getString("yes"));
			String num = jsonObject.getString("size");
			int leangh = Integer.parseInt(num);
			if (leangh != 0) {
				for (int i = 0; i < leangh; i++) {
					IntegralInfo info = new IntegralInfo();
					JSONObject item = jsonObject.getJSONObject("" + i);
					info.setId(item.getString("id"));
					info.setTime(item.getString("time"));
					info.setOutNum(item.getString("out_num"));
					info.setIntNum(item.getString("in_num"));
					infoList.add(info);
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		} finally {
			record.setInfos(infoList);

		}

		return record;

	}

	/**
	 * Reads a flat object with no size or numbered items.
	 */
	public IntegralExchangeInfo integralTwo(String json) {
		IntegralExchangeInfo info = new IntegralExchangeInfo();

		try {
			JSONObject jsonObject = new JSONObject(json);
			String names = jsonObject.getString("name");
			info.setGift_name(names);
			String image = jsonObject.getString("pic");
			info.setImage(image);
			String down_image = jsonObject.getString("ppic");
			info.setDown_image(down_image);
			String introduce = jsonObject.getString("explain1");
			info.setIntroduce(introduce);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return info;
	}

	@SuppressLint("NewApi")
	public List<VourcherInfo> vourcherjson(String json) {
		List<VourcherInfo> infos = new ArrayList<VourcherInfo>();
		VourcherInfo vourcherInfo;
		try {
			JSONObject jsonObject = new JSONObject(json);

			String num = jsonObject.getString("size");
			int leangh = Integer.parseInt(num);

			for (int i = 0; i < leangh; i++) {

				vourcherInfo = new VourcherInfo();

				JSONObject item = jsonObject.getJSONObject("" + i);

				// The inner try turns a missing "num" into null without aborting the whole parse.
				// A null count marks a record that is read from "out_voucher" and "time" and added
				// once.
				String voucherNum = null;
				try {
					voucherNum = item.getString("num");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (voucherNum == null) {
					String voucher = item.getString("out_voucher");
					vourcherInfo.setVoucher(voucher);
					long outTime = item.getLong("time");
					vourcherInfo.setOutTime(outTime);
					infos.add(vourcherInfo);
				} else {
					vourcherInfo.setVoucherNum(voucherNum);
					
					// An empty num leaves vNum at 0, so the loop runs no passes and the item adds
					// nothing.
					int vNum = 0;
					if (!voucherNum.isEmpty()) {
						vNum = Integer.parseInt(voucherNum);
					}
					// Each pass rereads the same keys into the same vourcherInfo and appends it
					// again, so a num of "3" puts three references to one object into the list.
					for (int j = 0; j < vNum; j++) {
						String date1 = item.getString("date1");
						vourcherInfo.setStartTime(date1);
						String voucher = item.getString("voucher");
						vourcherInfo.setVoucher(voucher);
						String date2 = item.getString("date2");
						vourcherInfo.setTime(date2);
						String qiXian = item.getString("y_n");
						vourcherInfo.setQiXian(qiXian);
						String froms = item.getString("from1");
						vourcherInfo.setFrom(froms);
						infos.add(vourcherInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Follows the integralRecordJsom layout but with money keys, plus "type" as state and
	 * "get_cash". Items parsed before a failure are kept because the list is returned after the
	 * catch.
	 */
	public ArrayList<IntegralInfo> chargeMoneyRecordJsom(String json) {
		ArrayList<IntegralInfo> infoList = new ArrayList<IntegralInfo>();

		try {
			JSONObject jsonObject = new JSONObject(json);
			String num = jsonObject.getString("size");
			int leangh = Integer.parseInt(num);
			if (leangh != 0) {
				for (int i = 0; i < leangh; i++) {
					IntegralInfo info = new IntegralInfo();
					JSONObject item = jsonObject.getJSONObject("" + i);
					info.setId(item.getString("id"));
					info.setTime(item.getString("time"));
					info.setOutNum(item.getString("out_money"));
					info.setIntNum(item.getString("in_money"));
					info.setState(item.getString("type"));
					info.setGetMoney(item.getString("get_cash"));
					infoList.add(info);
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return infoList;

	}

	/**
	 * Reuses Users fields for order data: "no" goes to mark, "money" to rt, "minus" to rtmsg and
	 * "time" to id.
	 */
	public List<Users> orderNumberJson(String json) {
		List<Users> users = new ArrayList<Users>();
		try {
			JSONObject jsonObject = new JSONObject(json);

			String num = jsonObject.getString("size");
			int leangh = Integer.parseInt(num);

			for (int i = 0; i < leangh; i++) {
				Users user = new Users();

				JSONObject item = jsonObject.getJSONObject("" + i);

				// isNull is true both for an absent key and for JSON null; either gives the first
				// label, and any other value gives the second.
				if (item.isNull("partnerid")) {
					user.setIs_or_no("用户");

				} else {
					user.setIs_or_no("合伙人");
				}
				String number = item.getString("no");
				user.setMark(number);
				String money = item.getString("money");
				user.setRt(money);
				String minus = item.getString("minus");
				user.setRtmsg(minus);
				String time = item.getString("time");
				user.setId(time);

				users.add(user);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * id is read with getInt, so a non-numeric id throws, which skips setting msg and returns the
	 * fields set so far.
	 */
	public PersonVipCardInfo getPersonVipCartInfoParse(String json) {

		PersonVipCardInfo personVipCartInfo = new PersonVipCardInfo();

		try {
			JSONObject object = new JSONObject(json);
			personVipCartInfo.setSend(object.getString("send"));
			personVipCartInfo.setClean(object.getString("clean"));
			personVipCartInfo.setCooking(object.getString("cooking"));
			personVipCartInfo.setDiscount(object.getString("discount"));
			personVipCartInfo.setDaoFu(object.getString("topay"));
			personVipCartInfo.setAtonce(object.getString("atonce"));
			personVipCartInfo.setId(object.getInt("id"));
			personVipCartInfo.setMsg(object.getString("yes"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return personVipCartInfo;
	}

}
