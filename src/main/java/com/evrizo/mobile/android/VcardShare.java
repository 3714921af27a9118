/*
 * Shares a contact as a vCard 3.0 file. shareContact gathers names, organisation, phones, email
 * and an optional JPEG photo from the two DTOs into a ContactDraft, builds an ez-vcard VCard from
 * it, writes the text to a .vcf file through FileCache and exposes that file through a
 * FileProvider URI. buildShareChooser then lists the apps that accept the intent, leaves out the
 * app's own package, sorts the rest by label and wraps them in a chooser. shareContactById loads
 * the payload on the io scheduler and shares it on the main thread once the stream completes.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.evrizo.mobile.android.data.avatar.loader.AvatarLoader2;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactPayload;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class VcardShare {

    private static VcardShare instance;
    /**
     * Set only by the first getInstance call; the ctx passed to later calls is ignored, and this
     * context is used for files, FileProvider, package queries and startActivity.
     */
    private Context context;

    /**
     * Holds the values read from both DTOs so the vCard is built in a separate step; phones starts
     * as an empty list, so the phone loop never sees null.
     */
    private class ContactDraft {
        String organization;
        String givenName;
        String familyName;
        String orgUnit;
        String company;
        String email;
        byte[] photoBytes;
        List<PhoneEntry> phones = new ArrayList<>();
    }

    // 电话号码及其类型标签
    private class PhoneEntry {
        /**
         * typeLabel is the raw text from Tel.getTypesText, which parseTelephoneType matches after
         * lower-casing.
         */
        String number;
        String typeLabel;

        public PhoneEntry(String number, String typeLabel) {
            this.number = number;
            this.typeLabel = typeLabel;
        }
    }

    /**
     * Matches lower-cased substrings, and the order of the checks decides the type. Any label
     * containing "voice" always gets a type: "voice,work,cell" gives CELL, and "voice,cell,pref"
     * also gives CELL because the cell test comes before pref. A label without "voice" gets FAX
     * only when it has both "work" and "fax"; "home,fax" falls through to null.
     */
    public static TelephoneType parseTelephoneType(String type) {
        if (type != null) {
            String lowerType = type.toLowerCase();

            if (lowerType.contains("voice")) {
                // Tested before the plain "work" check, so a work cell number becomes CELL rather
                // than WORK.
                if (lowerType.contains("work") && lowerType.contains("cell")) {
                    return TelephoneType.CELL;
                } else if (lowerType.contains("work") && lowerType.contains("pager")) {
                    return TelephoneType.WORK;
                }
                else if (lowerType.contains("work") && lowerType.contains("pref")) {
                    return TelephoneType.WORK;
                }
                else if (lowerType.contains("work")) {
                    // Also catches "voice,work,fax", because the fax branch below is reached only
                    // when the label lacks "voice".
                    return TelephoneType.WORK;
                }
                else if (lowerType.contains("cell")) {
                    return TelephoneType.CELL;
                }
                else if (lowerType.contains("pref")) {
                    return TelephoneType.WORK;
                }
                else if (lowerType.contains("home")) {
                    // Reached only when the label has neither work, cell nor pref, for example
                    // "voice;home".
                    return TelephoneType.HOME;
                }
                // Any other voice label falls back to the default type so it's not lost.
                else {
                    return TelephoneType.WORK;
                }
            } else if (lowerType.contains("work") && lowerType.contains("fax")) {
                return TelephoneType.FAX;
            }
        }
        // Unrecognized label: the caller picks the default type
        return null;
    }

    private VcardShare( Context ctx ) { context = ctx; }

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static VcardShare getInstance( Context ctx ) {
        if(instance == null) { instance = new VcardShare( ctx ); }
        return instance;
    }

    /**
     * Returns without doing anything when either DTO is null. The photo, names, email,
     * organisation and phones go into the draft in that order, then into the VCard, which is
     * serialised, saved and shared. An empty serialised string skips the share.
     */
    public void shareContact(ContactDTO contact, VcardDTO contactVcard, Bitmap photoBitmap) {
        if( contact == null || contactVcard == null ) return;
        // 1)汇总基本信息
        ContactDraft draft = new ContactDraft();
        if (photoBitmap != null) {
            ByteArrayOutputStream photoStream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG quality, and these bytes become the PHOTO property
            // below with ImageType.JPEG.
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, photoStream);
            draft.photoBytes = photoStream.toByteArray();
            try {
                photoStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // First and last name come from the ContactDTO, while company and unit come from the vcard
        // description. The DTO organisation is used only as the FN fallback.
        draft.givenName = contact.getFirstName();
        draft.familyName = contact.getLastName();
        draft.organization = contact.getOrganization();
        if(contactVcard.getDescription().getEmail() != null) {
            draft.email = contactVcard.getDescription().getEmail().getAddress();

            if( contactVcard.getDescription().getAdr() != null ) {
                String street = contactVcard.getDescription().getAdr().getStreet();
                String town = contactVcard.getDescription().getAdr().getLocality();
                String region = contactVcard.getDescription().getAdr().getRegion();
                String country = contactVcard.getDescription().getAdr().getCountry();

                String fullAddress = street == null ? "" : street != null && !TextUtils.isEmpty(street) ? street + "\n" : "";
                fullAddress += town != null && !TextUtils.isEmpty(town) ? town + "\n" : "";
                fullAddress += fullAddress != null && !TextUtils.isEmpty(region) ? region + "\n" : "";
                fullAddress += fullAddress != null && !TextUtils.isEmpty(country) ? country + "\n" : "";

            }
        }
        if( contactVcard.getDescription().getOrg() != null ) {
            String orgaziner = contactVcard.getDescription().getOrg().getOrgName();
            String department = contactVcard.getDescription().getOrg().getOrgUnit();

            // An empty department or organisation name leaves its draft field null, so that part
            // of ORG is left out.
            if( !TextUtils.isEmpty(department) ) {
                draft.orgUnit = department;
            }
            if( !TextUtils.isEmpty(orgaziner) ) {
                draft.company = orgaziner;
            }
        }
        // phone
        for (VcardDTO.Description.Tel tel : contactVcard.getDescription().getTels()) {
            draft.phones.add(new PhoneEntry(tel.getNumber(), tel.getTypesText()));
        }

        // 2) 构建 vCard 对象（使用 ez-vcard 的模型 API）
        VCard vcard = new VCard();

        // N（结构化姓名）
        StructuredName sn = new StructuredName();
        // N is written with quoted-printable encoding and a UTF-8 charset parameter.
        sn.getParameters().setEncoding(ezvcard.parameter.Encoding.QUOTED_PRINTABLE);
        sn.getParameters().setCharset("UTF-8");                        // 显式 charset=UTF-8
        // Empty name parts stay unset, so only the non-empty parts are written.
        if (!TextUtils.isEmpty(draft.familyName)) sn.setFamily(draft.familyName);
        if (!TextUtils.isEmpty(draft.givenName)) sn.setGiven(draft.givenName);
        vcard.setStructuredName(sn);

        // FN is the person's name; the company only names a contact without one.
        String formattedName = ((draft.givenName != null ? draft.givenName : "") + " " + (draft.familyName != null ? draft.familyName : "")).trim();
        if (!TextUtils.isEmpty(formattedName)) {
            vcard.setFormattedName(formattedName);
        } else if (!TextUtils.isEmpty(draft.organization)) {
            vcard.setFormattedName(draft.organization);
        }

        // ORG（公司与部门）
        if (!TextUtils.isEmpty(draft.company) && !TextUtils.isEmpty(draft.orgUnit)) {
            vcard.setOrganization(draft.company, draft.orgUnit);
        } else if (!TextUtils.isEmpty(draft.company)) {
            vcard.setOrganization(new String[]{draft.company});
        } else if (!TextUtils.isEmpty(draft.orgUnit)) {
            vcard.setOrganization(new String[]{ draft.orgUnit });
        }

        // Phone 列表
        for (PhoneEntry entry : draft.phones) {
            // 将字符串类型映射到 ez-vcard 的 TelephoneType
            TelephoneType t = parseTelephoneType(entry.typeLabel);
            if (t != null) {
                // A null type from parseTelephoneType falls to WORK in the else branch, so every
                // number is written.
                vcard.addTelephoneNumber(entry.number, t);
            } else {
                // 如果不认识，就使用默认类型
                vcard.addTelephoneNumber(entry.number, TelephoneType.WORK);
            }
        }

        // EMAIL
        if (!TextUtils.isEmpty(draft.email)) {
            // The empty EmailType array adds the address with no TYPE parameter.
            vcard.addEmail(draft.email, new EmailType[0]);
        }

        // PHOTO（JPEG）
        if (draft.photoBytes != null) {
            vcard.addPhoto(new Photo(draft.photoBytes, ImageType.JPEG));
        }

        // 3) 将 VCard 对象序列化为文本（版本 V3_0）
        ezvcard.io.chain.ChainingTextWriter writer  = ezvcard.Ezvcard.write(vcard);
        // prodId(false) leaves out the PRODID line, and trailing semicolons are kept on structured
        // values.
        writer.prodId(false);
        writer.includeTrailingSemicolons(Boolean.valueOf(true));
        writer.version(VCardVersion.V3_0);


        // go() runs the writer with the settings above and returns the whole vCard as one string.
        String vcardString = writer.go();

        if (!TextUtils.isEmpty(vcardString)) {
            try {

                // The file name uses the family name only after a non-empty given name. Given
                // "Ann" and family "Lee" give "Ann Lee.vcf", while a null given name with family
                // "Lee" gives "vCard.vcf".
                String shareName = draft.givenName;

                if( !TextUtils.isEmpty(shareName) && !TextUtils.isEmpty(draft.familyName) ) {
                    shareName += " " + draft.familyName;
                }

                if( TextUtils.isEmpty(shareName) ) {
                    shareName = "vCard";
                }

                if( !shareName.endsWith(".vcf" ) ) {
                    shareName += ".vcf";
                }

                // If saveToFile throws FileNotFoundException, the catch below prints it and no
                // share starts.
                File vcfFile =  FileCache.getInstance(context).saveToFile(shareName, vcardString);
                // FileProvider.getUriForFile needs this to match the authority of a FileProvider
                // the app declares, and throws IllegalArgumentException otherwise.
                final String AUTHORITY = "com.evrizo.mobile.android.destiny.fileprovider";

                Uri vcardFileUri =  FileProvider.getUriForFile(context, AUTHORITY, vcfFile );
                // Names the app's own package, so buildShareChooser leaves it out of the chooser.
                String[] blacklist = {"com.evrizo.mobile.android.destiny"};



                // 构造 text/x-vcard 分享 Intent
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/x-vcard");
                // Lets the app that receives the intent read the content URI in EXTRA_STREAM.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra( Intent.EXTRA_STREAM, vcardFileUri );
                // 通过自定义的构造方法生成 Chooser Intent
                // the context kept may be the application's, which starts activities only in a new task
                context.startActivity(buildShareChooser(context, shareIntent, blacklist).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据分享 Intent 及指定的黑名单，构造排除黑名单应用的“分享”选择器 Intent
     *
     * @param fromContext   发起分享的 Context
     * @param originalIntent 原始的分享 Intent（例如 ACTION_SEND）
     * @param blacklist      要排除的应用包名数组（黑名单）
     * @return              构造好的 Chooser 类型 Intent
     */
    private Intent buildShareChooser(final Context fromContext, final Intent originalIntent, final String[] blacklist) {

        // 存放分享目标的 Intent 列表
        List<Intent> targetShareIntents = new ArrayList<>();

        // 使用 HashMap 存储目标应用的信息（包名、类名、名称）
        List<HashMap<String, String>> inversedChooserList = new ArrayList<>();

        // 通过 PackageManager 查询支持该 Intent 的所有应用
        Intent clonedIntent = new Intent(originalIntent.getAction());
        // Only the action and the MIME type are copied, so matching depends on those two and not
        // on extras or flags.
        clonedIntent.setType(originalIntent.getType());

        List<ResolveInfo> preSortedList = fromContext.getPackageManager().queryIntentActivities(
                clonedIntent, 0);

        if (!preSortedList.isEmpty()) {
            // 遍历所有可响应分享请求的应用
            for (ResolveInfo resInfo : preSortedList) {
                // Entries without activityInfo cannot give a package and class, so they are
                // skipped.
                if (resInfo.activityInfo == null) {
                    continue;
                }
                // 将黑名单包转换为列表，判断当前应用是否在黑名单中
                List<String> blacklistedPkgNameList = Arrays.asList(blacklist);
                if (blacklistedPkgNameList.contains(resInfo.activityInfo.packageName)) {
                    continue;  // 跳过黑名单中的应用
                }

                // 记录目标应用的信息
                HashMap<String, String> info = new HashMap<String, String>();
                info.put("packageName", resInfo.activityInfo.packageName);  // 包名
                info.put("className", resInfo.activityInfo.name);           // 类名
                info.put("simpleName", String.valueOf(resInfo.activityInfo.loadLabel(fromContext.getPackageManager()))); // 应用名称
                inversedChooserList.add(info);
            }

            // 如果有符合条件的应用，则对列表按应用名称进行排序
            if (!inversedChooserList.isEmpty()) {
                // 按 simpleName 字典序排序
                Collections.sort(inversedChooserList, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> first, HashMap<String, String> second) {
                        String firstValue = first.get("simpleName");
                        String secondValue = second.get("simpleName");
                        // String.compareTo compares by character code, so upper case sorts before
                        // lower case: "Mail" comes before "chat".
                        return firstValue.compareTo(secondValue);
                    }
                });

                // 根据排序后的列表，生成对应的 Intent 对象列表
                for (HashMap<String, String> map : inversedChooserList) {
                    // The clone keeps the action, type, EXTRA_STREAM and the read-permission flag;
                    // only the target component is added.
                    Intent target = (Intent) originalIntent.clone();
                    target.setPackage(map.get("packageName"));
                    target.setClassName(map.get("packageName"), map.get("className"));
                    targetShareIntents.add(target);
                }

                // 创建 Chooser Intent，并将最后一个目标移除作为默认选项（避免与额外项重复）
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(targetShareIntents.size() - 1),
                        fromContext.getString(R.string.share_contact));

                // 将其余可选项添加到 EXTRA_INITIAL_INTENTS 中
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                return chooserIntent;
            }
        }

        // 如果没有可用于分享的应用，则用原始 Intent 构造 Chooser Intent
        return Intent.createChooser(originalIntent, fromContext.getString(R.string.share_contact));
    }

    /**
     * Loads the contact for the given cpt with AvatarLoader2 on the io scheduler and delivers it
     * on the main thread. When the stream completes, the last payload's profile, its vcard JSON
     * parsed by Gson into a VcardDTO, and its avatar are passed to shareContact. An error ends the
     * stream without a share.
     */
    public void shareContactById(String cpt) {
        AvatarLoader2.load(context, cpt, false).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<ContactPayload>() {
                    private ContactPayload payload;

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(ContactPayload payload) {
                        // When the stream emits more than once, only the most recent payload is
                        // kept for onComplete.
                        this.payload = payload;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        shareContact(payload.profile, new com.google.gson.Gson().fromJson(payload.vcard, VcardDTO.class), payload.avatar);
                    }
                });
    }
}
