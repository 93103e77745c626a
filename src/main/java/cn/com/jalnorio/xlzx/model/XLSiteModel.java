/*
 * Parses a site description (name, domain, code, learning-space address and code) from JSON text,
 * making sure both address fields carry a scheme before callers use them as URLs.
 */
package cn.com.jalnorio.xlzx.model;

import com.zaldevo.base.model.MCDataModel;
import com.zaldevo.imooc.logic.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class XLSiteModel extends MCDataModel implements Serializable {
    public String name;
    public String domain;
    public String code;
    public String learnspaceaddress;
    public String learnspaceCode;

    @SuppressWarnings("unchecked")
    @Override
    public MCDataModel modelWithData(Object data) {
        XLSiteModel siteModel = null;
        String site = data.toString();
        if (site != null && site.length() > 0) {
            siteModel = new XLSiteModel();
            try {
                JSONObject ja = new JSONObject(site);
                siteModel.name = ja.optString("name");
                siteModel.domain = ja.optString("domain");
                if (!StringUtils.isNetUrl(siteModel.domain)) {
                    siteModel.domain = "http://" + siteModel.domain;
                }
                siteModel.code = ja.optString("code");
                // The JSON key is camel-cased learnspaceAddress while the field is all lower case;
                // this address follows the same prefix rule as domain.
                siteModel.learnspaceaddress = ja.optString("learnspaceAddress");
                if (!StringUtils.isNetUrl(siteModel.learnspaceaddress)) {
                    siteModel.learnspaceaddress = "http://" + siteModel.learnspaceaddress;
                }
                siteModel.learnspaceCode = ja.optString("learnspaceCode");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return siteModel;
    }

    @Override
    public String getId() {
        return null;
    }
}
