/*
 * Holds the user-facing text as static constants, nearly all of them string arrays with no keys,
 * so an entry is identified only by its position. Several entries append a key hint when
 * AppPlatform.keyHintsEnabled is true; these are built in static initializers, so the flag must be
 * set before the class is first used, and later changes have no effect. The create methods are
 * called once by the field initializers, in declaration order.
 */
package app;

import com.oblalor.platform.AppPlatform;

public final class UiStrings {
    public static final String[] updateMessages = new String[]{"当前的版本过低，请下载新版！", "检查到新版本：", "小帮手(kjava)", "文件大小：", "更新说明："};
    /**
     * Twenty-seven titles; the SMS post-deletion title appears at indexes 15, 16 and 20, so a
     * title cannot be found back by its text alone.
     */
    public static final String[] menuTitles = new String[]{"首页", "我的收藏", "选择所在城市", "筛选", "填写发帖信息", "搜索", "搜索结果", "会员登录", "登录中...", "登录成功", "会员中心", "地图", "图片", "详细信息", "发到手机", "短信删帖", "短信删帖", "发布信息", "选择区域", "免费发布", "短信删帖", "使用帮助", "关于", "填写信息", "短信咨询", "发送成功", "附近信息"};
    /**
     * Indexes 2 and 3 are the previous and next page labels, which get a digit-key hint only when
     * hints are enabled.
     */
    public static final String[] toolbarLabels = new String[]{"收藏", "发布", new StringBuffer().append("上一页").append(AppPlatform.keyHintsEnabled ? "(3键)" : "").toString(), new StringBuffer().append("下一页").append(AppPlatform.keyHintsEnabled ? "(1键)" : "").toString(), "附近"};
    public static final String[] loadingMessages = new String[]{"加载中...", "正在载入...", "发送中...", "下载筛选条件...", "重新载入..."};
    public static final String[] connectMessages = new String[]{"正在联网...", "检查版本...", "检查更新..."};
    public static final String[] cityHints = new String[]{"您可能在", "热门城市", "按省份查找"};
    public static final String[] locationMessages = new String[]{"定位中,请稍后...", "无法定位当前城市"};
    public static final String[] mainMenu = new String[]{"切换城市", "搜索内容", "免费发布", "个人中心", "帮助 ", "退出"};
    public static final String[] helpMenu = new String[]{"使用帮助", "版本检查", "反馈建议", "推荐好友", "关于"};
    public static final String[] filterMenu = new String[]{new StringBuffer().append("筛选").append(AppPlatform.keyHintsEnabled ? "(#)" : "").toString(), "刷新", "返回首页"};
    /**
     * Same text as filterMenu[0], with the # hint under the same condition.
     */
    public static final String filterTitle = createFilterTitle();
    public static final String[] detailMenu = new String[]{"添加收藏", "查看地图", "查看图片", "电话联系", "短信咨询", "发到手机"};
    public static final String[] imageMenu = new String[]{"图片", "转发", new StringBuffer().append("收藏").append(AppPlatform.keyHintsEnabled ? "(*)" : "").toString(), "地图"};
    public static final String[] favoriteMessages = new String[]{"收藏成功", "收藏失败", "已收藏", "收藏夹已满。是否覆盖已有收藏？"};
    /**
     * Index 0 ends with an opening quotation mark and index 1 starts with the closing one, so text
     * placed between the two reads as quoted.
     */
    public static final String[] replyTemplate = new String[]{"您好，我对您在小帮手网发布的“", "”很感兴趣，请尽快与我联系。"};
    public static final String[] tipMessages = createTipMessages();
    public static final String[] deleteOptions = new String[]{"删除本条", "删除全部", "返回首页"};
    public static final String[] deleteConfirmMessages = new String[]{"是否删除本条收藏？", "是否删除全部收藏？"};
    public static final String[] deleteResults = new String[]{"删除失败！", "删除所有", "返回首页"};
    public static final String[] searchResultParts = new String[]{"在所有", "类别", "中搜索“", "”找到", "条结果"};
    public static final String[] loginLabels = new String[]{"账号", "密码"};
    public static final String[] loginHints = new String[]{"使用账号登录", "使用账号发布"};
    public static final String[] loginOptions = new String[]{"登录", "短信删帖", "匿名发布"};
    /**
     * These only word the rules (6 to 12 characters; digits, letters and underscore); no check is
     * made here.
     */
    public static final String[] validationMessages = new String[]{"账号不能为空！", "密码长度为6到12位，请重新输入", " 密码只能包含数字、字母（大小写）和下划线"};
    public static final String[] statusLabels = createStatusLabels();
    public static final String[] itemActions = new String[]{"查看", "删除", "查看被删原因", "刷新", "已刷新"};
    /**
     * Parallel to itemActions entry by entry: the same five actions, with every entry except index
     * 2 in square brackets.
     */
    public static final String[] bracketActions = new String[]{"[查看]", "[删除]", "查看被删原因", "[刷新]", "[已刷新]"};
    public static final String[] refreshMenu = createRefreshMenu();
    public static final String[] refreshLoginMenu = new String[]{"刷新", "登录"};
    public static final String[] refreshLogoutMenu = new String[]{"刷新", "注销"};
    public static final String[] loginLogoutMenu = new String[]{"会员登录", "会员注销"};
    public static final String[] callMenu = createCallMenu();
    public static final String[] deleteCallConfirm = new String[]{"是否删除本条拨打记录？", "是否删除全部拨打记录？"};
    public static final String[] smsFormLabels = new String[]{"手机号码:", "短信内容:"};
    public static final String[] smsValidationMessages = new String[]{"请输入手机号码！", "请填写短信内容！", "请输入正确的手机号码！"};
    public static final String[] pageNavLabels = createPageNavLabels();
    public static final String[] pageCountLabels = new String[]{"第", "张/共", "张"};
    public static final String[] selectLabels = createSelectLabels();
    public static final String[] zoomLabels = new String[]{"放大", "缩小"};
    public static final String[] personalMenu = createPersonalMenu();
    public static final String[] listActions = new String[]{"进入详情", "删除", "刷新", "上一页", "下一页"};
    public static final String[] contactActions = createContactActions();
    public static final String[] albumMenu = new String[]{"我的相册", "内心独白"};
    public static final String[] profileFields = new String[]{"身高", "籍贯", "学历", "月收入", "从事行业", "住房情况", "婚姻状况"};
    public static final String[] phoneValidationMessages = new String[]{"请填写手机号码！", "请输入正确的手机号码！"};
    public static final String[] helpAboutMenu = new String[]{"使用帮助", "关于"};
    /**
     * Line breaks and colour use [br] and [color=...] tokens rather than newline characters; the
     * shortcut-key section is prepended only when key hints are enabled.
     */
    public static final String helpText = new StringBuffer()
            .append(AppPlatform.keyHintsEnabled ? "[color=#335499]快捷键：[/color][br]1  键:下一页[br]3  键:上一页[br]2  键:上一屏[br]8  键:下一屏[br]5  键:确认[br]#  键:打开筛选/展开或收起大类目[br]*  键:添加收藏/查看新私信[br][br]" : "")
            .append("[color=#335499]常见问题：[/color][br]")
            .append("Q: 小帮手要收费吗?[br]")
            .append("A: 小帮手的使用是完全免费的。使用过程中如需上网，会产生流量费用，该费用由运营商收取。各地区流量收费标准可能不同，请您咨询当地运营商了解详情。[br]").toString();
    public static final String[] commonButtons = createCommonButtons();
    public static final String[] keyHints = new String[]{"按2上翻屏", "按8下翻屏"};
    /**
     * Parallel to capabilityNames: index i here is the system property read for capability i, e.g.
     * index 1 pairs the wireless messaging version with sms.
     */
    public static final String[] propertyKeys = new String[]{"microedition.platform", "wireless.messaging.version", "microedition.io.file.FileConnection.version", "supports.video.capture"};
    public static final String[] capabilityNames = new String[]{"ua", "sms", "file", "camera"};
    public static final String[] accountMenu = new String[]{"登录", "注册"};
    public static final String[] photoMenu = new String[]{"拍照", "浏览", "删除"};
    /**
     * isEnabled returns true in every case, so this is always true.
     */
    public static final boolean enabled = isEnabled();

    /**
     * Returns the filter label, adding the # key hint when hints are enabled.
     */
    static String createFilterTitle() {
        new StringBuffer().append("设置").append(AppPlatform.keyHintsEnabled ? "(#)" : "").toString();
        return new StringBuffer().append("筛选").append(AppPlatform.keyHintsEnabled ? "(#)" : "").toString();
    }

    /**
     * Returns three fixed entries, independent of the key-hint flag.
     */
    static String[] createTipMessages() {
        String[] codeMessages = new String[]{"认证码不能为空", "认证码错误"};
        return new String[]{"首页增加私信快捷提示", "增加新的快捷键使用", "取消刷新认证限制，置顶更方便"};
    }

    /**
     * Returns ten status labels in a fixed order, from pending review at index 0 to the rejected
     * top-placement change at index 9.
     */
    static String[] createStatusLabels() {
        String[] anonymousMenu = new String[]{"匿名管理", "返回首页"};
        String[] publishMenu = new String[]{"免费发布信息", "退出登录"};
        return new String[]{"待审核", "已发布", "已过期", "待付款", "置顶审核中", "置顶修改审核中", "未通过置顶审核", "置顶推广中", "已删除", "置顶修改审核未通过 "};
    }

    /**
     * Returns a two-entry menu: refresh, then return to home.
     */
    static String[] createRefreshMenu() {
        String[] memberMenu = new String[]{"发布信息", "退出登录", "返回首页"};
        return new String[]{"刷新", "返回首页"};
    }

    /**
     * Returns four call-record actions; indexes 2 and 3 delete one record or all of them.
     */
    static String[] createCallMenu() {
        String[] centerMenu = new String[]{"我的收藏", "我发表的帖子", "短信删帖"};
        return new String[]{"拨打电话", "进入详情", "删除本条", "删除全部"};
    }

    /**
     * Builds the previous and next image labels; neither ever carries a key hint, whatever
     * keyHintsEnabled holds.
     */
    static String[] createPageNavLabels() {
        String[] labels = new String[2];
        StringBuffer previous = new StringBuffer();
        boolean previousHint = AppPlatform.keyHintsEnabled;
        labels[0] = previous.append("").append("上一张").toString();
        StringBuffer next = new StringBuffer().append("下一张");
        boolean nextHint = AppPlatform.keyHintsEnabled;
        labels[1] = next.append("").toString();
        return labels;
    }

    /**
     * Returns the select and cancel pair.
     */
    static String[] createSelectLabels() {
        String[] zoomLabels = new String[]{"放大", "缩小"};
        return new String[]{"选择", "取消"};
    }

    /**
     * Returns the four personal-centre entries in a fixed order.
     */
    static String[] createPersonalMenu() {
        String[] returnMenu = new String[]{"返回会员中心", "返回首页"};
        return new String[]{"缘分", "搜索", "私信", "资料"};
    }

    /**
     * Returns three contact actions: greet, private message, refresh.
     */
    static String[] createContactActions() {
        String[] replyActions = new String[]{"查看详情", "重新搜索"};
        return new String[]{"打招呼", "发私信", "刷新"};
    }

    /**
     * Returns sixteen button labels; index 15 is the return-to-home label.
     */
    static String[] createCommonButtons() {
        (new String[1])[0] = "返回首页";
        return new String[]{"菜单", "退出", "返回", "取消", "重试", "确定", "搜索", "发送", "下载", "筛选", "发布", "是", "否", "个人中心", "定位", "返回首页"};
    }

    /**
     * Returns true unconditionally.
     */
    static boolean isEnabled() {
        String[] ticketMenu = new String[]{"添加火车票", "删除此条", "刷新"};
        return true;
    }
}
