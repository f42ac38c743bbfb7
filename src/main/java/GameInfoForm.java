/*
 * Builds one of three screens on this form, chosen by mode: a story text with a continue command,
 * a help text with a back command, or a settings page with two exclusive choice groups for fog and
 * animation, seeded from the midlet's flags. The constructor runs the matching builder and then
 * makes the form its own command listener. commandAction routes by command: continue from the
 * story opens the archive list, confirm in settings copies the selections back into the midlet and
 * returns to the title screen, and back returns to the title screen.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class GameInfoForm extends Form implements CommandListener {
    public Warcraft midlet;
    //0: story 1: help 2: settings
    public int mode;
    public ChoiceGroup fogChoice;
    public ChoiceGroup animationChoice;
    public Command confirmCommand;
    public Command backCommand;

    /**
     * The title is empty, and a mode outside 0 to 2 matches no case, which leaves the form with no
     * items and no commands.
     */
    public GameInfoForm(Warcraft midlet, int mode) {
        super("");
        this.midlet = midlet;
        this.mode = mode;
        switch (this.mode) {
        case 0:
            showStory();
            break;
        case 1:
            showHelp();
            break;
        case 2:
            showSettings();
            break;
        }
        setCommandListener(this);
    }

    public void showStory() {
        append(new StringItem(
                "故事背景",
                "六角形魔法阵的光芒还没有散去，黑暗中的大门已发出了呻吟... 叩响古老而沉重的门环，即便是暗夜的祭师，心中也不由的揪了起来。 魔界和人界的大门已经洞开，魔王的大军像不可抵挡的潮水涌向人间... 人类的圣骑士，精灵的猎手，神圣的魔法师，甚至于矮人王都团结了起来，组成了联军与魔界的大军生死较量。 这是一个没有神的年代，与魔王对抗，只有依靠人类自己."));
        // Only the builder that runs assigns confirmCommand or backCommand, so backCommand stays
        // null in story mode and confirmCommand stays null in help mode; commandAction compares by
        // reference, so a null field never matches a real command.
        confirmCommand = new Command("继续", Command.ITEM, 0);
        addCommand(confirmCommand);
    }

    public void showHelp() {
        append("游戏说明:\n这是古大陆人魔争霸的修罗战场。左功能键可以弹出并且选择菜单,右功能键可以关闭菜单。方向键和选择键可以控制每一只军队的行动，快捷键* 可以显示每个军队的兵力值和当前状态。");
        append("\n进攻敌人时，先选中出击的军队，再选中需要攻击的敌军。消灭所有的敌人，或者支持足够的回合数即可取得胜利！");
        append("\n制作人:\n游戏制作组 \ndeveloper@studio.example");
        append("\n发行:\n示例发行公司");
        append("\n客服email:\nsupport@publisher.example");
        append("\n网址:\n www.publisher.example");
        append("\n电话:\n（000）12345678");
        backCommand = new Command("返回", Command.BACK, 0);
        addCommand(backCommand);
    }

    public void showSettings() {
        append("游戏设置");
        fogChoice = new ChoiceGroup("黑雾设置:", Choice.EXCLUSIVE);
        fogChoice.append("打开黑雾", null);
        fogChoice.append("关闭黑雾", null);
        append(fogChoice);
        // Index 0 means midlet.fogEnabled is true. commandAction writes the flag back with the same
        // mapping, so the two items must keep this order.
        if (midlet.fogEnabled) {
            fogChoice.setSelectedIndex(0, true);
        } else {
            fogChoice.setSelectedIndex(1, true);
        }
        animationChoice = new ChoiceGroup("动画设置:", Choice.EXCLUSIVE);
        animationChoice.append("打开动画", null);
        animationChoice.append("关闭动画", null);
        append(animationChoice);
        // Index 0 means midlet.animationEnabled is true. This mirrors the mapping used when saving.
        if (midlet.animationEnabled) {
            animationChoice.setSelectedIndex(0, true);
        } else {
            animationChoice.setSelectedIndex(1, true);
        }
        confirmCommand = new Command("确定", Command.ITEM, 0);
        addCommand(confirmCommand);
        backCommand = new Command("返回", Command.BACK, 0);
        addCommand(backCommand);
    }

    public void commandAction(Command command, Displayable displayable) {
        // The mode checks are separate ifs: in story mode confirm opens the archive list with
        // argument 0, and in settings mode it saves both choices and then shows the title screen.
        if (command == confirmCommand) {
            if (mode == 0) {
                midlet.showArchiveList(0);
            }
            if (mode == 2) {
                // fogChoice and animationChoice exist only after showSettings, so these reads rely
                // on mode being 2. For example, picking the second fog item gives index 1, which
                // stores false.
                if (fogChoice.getSelectedIndex() == 0) {
                    midlet.fogEnabled = true;
                } else {
                    midlet.fogEnabled = false;
                }
                if (animationChoice.getSelectedIndex() == 0) {
                    midlet.animationEnabled = true;
                } else {
                    midlet.animationEnabled = false;
                }
                midlet.showTitleScreen(false);
            }
        }
        if (command == backCommand) {
            midlet.showTitleScreen(false);
        }
    }
}
