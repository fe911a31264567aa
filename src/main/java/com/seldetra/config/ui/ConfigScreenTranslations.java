/*
 * Turns English labels for the config screen into display text. localized derives a translation
 * key from each English string with keyFor and caches it. It then asks Minecraft's I18n for that
 * key and falls back to the English text when the loaded language has no entry. keyFor writes
 * lowercase ASCII words under the prefix "seldetra.ui.", but three labels get hard-coded keys
 * because the general rule would give them the same key as another label in the Russian table.
 * russian is a separate exact-match table from English labels to Russian text, and it returns its
 * input when nothing matches. The key cache is the only shared state; it is a ConcurrentHashMap,
 * so concurrent calls to localized may fill it at the same time.
 */
package com.seldetra.config.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.resources.language.I18n;

/**
 * Holds only static members with package-private entry points, so callers use the class name and
 * need no instance or setup before calling.
 */
final class ConfigScreenTranslations {
    /**
     * Maps each English string to the key keyFor built for it, so keyFor runs once per distinct
     * string. Nothing in this class removes entries, so the map grows by one for every new label
     * passed to localized.
     */
    private static final Map<String, String> TRANSLATION_KEYS = new ConcurrentHashMap<>();

    /**
     * Returns the current language's translation when its key exists, otherwise the English input
     * itself. Example: if the loaded language has no "seldetra.ui.full_hp", localized("Full HP")
     * returns "Full HP" unchanged.
     */
    static String localized(String english) {
        // Null and empty text are returned as they are, before the cache is touched.
        // ConcurrentHashMap rejects null keys with a NullPointerException, and an empty string
        // would only produce the bare prefix key.
        if (english == null || english.isEmpty()) {
            return english;
        }

        // computeIfAbsent stores the key the first time a label is seen and returns the stored one
        // after that. Two threads asking for the same label therefore get the same key.
        String key = TRANSLATION_KEYS.computeIfAbsent(english, ConfigScreenTranslations::keyFor);
        // The existence check decides between translation and fallback, so a label with no entry
        // in the loaded language shows its English text rather than the generated key.
        return I18n.exists(key) ? I18n.get(key) : english;
    }

    /**
     * Builds a translation key from English text. Only ASCII letters and digits survive. Letters
     * are lowercased, and each run of other characters becomes one underscore between words.
     * Example: "Requires: " gives "seldetra.ui.requires", and "Full HP" gives
     * "seldetra.ui.full_hp".
     */
    private static String keyFor(String english) {
        // The general rule drops the dots, so "Search settings..." would derive
        // "seldetra.ui.search_settings", the same key as "Search settings". The numeric suffix
        // keeps the two labels apart.
        if ("Search settings...".equals(english)) {
            return "seldetra.ui.search_settings_1";
        }
        // "Fire hearts" and "Fire Hearts" both lowercase to "seldetra.ui.fire_hearts". equals is
        // case-sensitive, so only the lowercase-h spelling takes this fixed key, and "Fire Hearts"
        // still goes through the loop.
        if ("Fire hearts".equals(english)) {
            return "seldetra.ui.fire_hearts_76";
        }
        // A hyphen acts as a separator just as a space does, so without this case "Full-armor
        // shine" would share "seldetra.ui.full_armor_shine" with "Full armor shine".
        if ("Full-armor shine".equals(english)) {
            return "seldetra.ui.full_armor_shine_181";
        }

        // Every generated key starts with this prefix. The loop checks for its trailing dot to
        // tell that no word character has been written yet.
        StringBuilder key = new StringBuilder("seldetra.ui.");
        boolean pendingSeparator = false;
        for (int index = 0; index < english.length(); index++) {
            char value = english.charAt(index);
            // Only ASCII A to Z is lowercased, by adding the fixed gap between 'a' and 'A'.
            // Example: 'H' is 72, and adding 32 gives 104, which is 'h'. Accented and non-Latin
            // letters are not changed and are treated as separators below.
            if (value >= 'A' && value <= 'Z') {
                value = (char) (value + ('a' - 'A'));
            }

            // After lowercasing, only a to z and 0 to 9 count as word characters. Example: in
            // "Full HP" the letters f, u, l and l are appended, the space sets the flag, and 'h'
            // then writes one underscore before itself, giving "seldetra.ui.full_hp".
            boolean word = value >= 'a' && value <= 'z' || value >= '0' && value <= '9';
            if (word) {
                // A separator is written only when a word follows it and the key does not still
                // end at the prefix dot. Leading spaces and punctuation therefore add nothing: "
                // setting" gives "seldetra.ui.setting". Several separators in a row collapse
                // to one underscore, so " levels; minimum level " gives
                // "seldetra.ui.levels_minimum_level".
                if (pendingSeparator && key.charAt(key.length() - 1) != '.') {
                    key.append('_');
                }
                key.append(value);
                pendingSeparator = false;
            } else {
                // Separators only raise this flag, and a separator with nothing after it is never
                // written. So "Requires: " ends at "seldetra.ui.requires" with no trailing
                // underscore.
                pendingSeparator = true;
            }
        }
        // Text with no ASCII letters or digits yields just "seldetra.ui.", so all such
        // labels share one key.
        return key.toString();
    }

    /**
     * Returns the Russian text for an exact English label. Matching is case-sensitive and includes
     * leading and trailing spaces, so "Reset all", or "Requires:" without its trailing space,
     * falls through to the default. A null argument throws NullPointerException, as any switch on
     * a null String does.
     */
    static String russian(String english) {
        return switch (english) {
            // Both "Search settings" and "Search settings..." have entries here. These are the two
            // labels that keyFor keeps apart with a hard-coded key.
            case "Search settings" -> "Поиск настроек";
            case "Search settings..." -> "Поиск настроек...";
            case "Unsaved changes" -> "Есть несохранённые изменения";
            case "Client configuration" -> "Клиентские настройки";
            case "Reset category" -> "Сбросить раздел";
            case "LIVE PREVIEW" -> "ЖИВОЙ ПРЕДПРОСМОТР";
            case "ARMOR PREVIEW" -> "ПРЕДПРОСМОТР БРОНИ";
            case "EXPERIENCE PREVIEW" -> "ПРЕДПРОСМОТР ОПЫТА";
            case "Full armor" -> "Полная броня";
            case "Full armor shine" -> "Блик полной брони";
            case "Armor shine" -> "Блик брони";
            case "Armor shift" -> "Смещение брони";
            case "Absorption moves the armor bar smoothly" -> "Поглощение плавно сдвигает полосу брони";
            case "Full-set shine replays automatically" -> "Блик полного комплекта повторяется автоматически";
            case "Changes are previewed before saving" -> "Изменения видны до сохранения";
            case "Showing settings matching: " -> "Результаты поиска: ";
            case "Search results" -> "Результаты поиска";
            // The leading space is part of both the match and the result, so the returned fragment
            // can be joined directly after a count. Example: "1" + russian(" setting") gives "1
            // настройка". The singular and plural English fragments map to different Russian
            // forms.
            case " setting" -> " настройка";
            case " settings" -> " настроек";
            case "No settings found" -> "Настройки не найдены";
            case "Reset All" -> "Сбросить всё";
            case "Preview" -> "Предосмотр";
            case "Cancel" -> "Отмена";
            case "Done" -> "Готово";
            case "Requires: " -> "Требуется: ";
            case "Heart Animation" -> "Анимация сердец";
            case "Environment" -> "Окружение";
            case "Rain Effects" -> "Дождь";
            case "Fire Hearts" -> "Огненные сердца";
            case "Health Feedback" -> "Реакции здоровья";
            case "Armor Effects" -> "Эффекты брони";
            case "Experience Effects" -> "Эффекты опыта";
            case "Normal hearts" -> "Обычные сердца";
            case "Poison hearts" -> "Отравленные сердца";
            case "Regeneration hearts" -> "Регенерация";
            // Short chart or legend labels such as "Regen", "Normal", "Wither" and "Absorb" map to
            // shortened Russian words ending in a period, and longer labels keep full words.
            case "Regen" -> "Реген.";
            case "Wither hearts" -> "Иссушённые сердца";
            case "Frozen hearts" -> "Замёрзшие сердца";
            case "Absorption hearts" -> "Сердца поглощения";
            case "Normal" -> "Обычн.";
            case "Pulse" -> "Пульс";
            case "Damage" -> "Урон";
            case "Full HP" -> "Полное HP";
            case "Game mode" -> "Смена режима";
            case "Respawn" -> "Возрождение";
            case "No-damage combo" -> "Комбо без урона";
            case "Combo" -> "Комбо";
            case "Totem" -> "Тотем";
            case "Poison" -> "Яд";
            case "Wither" -> "Иссуш.";
            case "Frozen" -> "Лёд";
            case "Absorb" -> "Поглощ.";
            case "Animated half heart" -> "Анимированная половина сердца";
            // Setting descriptions are matched as whole sentences, final period included. Any
            // change to the English wording must be copied into its case, or the English sentence
            // is returned.
            case "Replace the vanilla half heart with a full heart that smoothly changes opacity." -> "Заменяет обычную половину сердца полным сердцем с плавно меняющейся прозрачностью.";
            case "Animation speed" -> "Скорость анимации";
            case "Controls how quickly the animated half heart pulses." -> "Определяет скорость пульсации анимированного сердца.";
            case "Animation FPS" -> "FPS анимации";
            case "Limits the animation frame rate. Zero keeps the animation fully smooth." -> "Ограничивает частоту кадров анимации. Ноль оставляет её полностью плавной.";
            case "Minimum opacity" -> "Минимальная прозрачность";
            case "Lowest opacity reached by the animated heart." -> "Наименьшая видимость анимированного сердца.";
            case "Maximum opacity" -> "Максимальная прозрачность";
            case "Highest opacity reached by the animated heart." -> "Наибольшая видимость анимированного сердца.";
            case "Health threshold" -> "Порог здоровья";
            case "The animated heart appears only at or below this amount of health." -> "Анимированное сердце появляется только при этом количестве здоровья или ниже.";
            case "Underwater heart fill" -> "Заполнение водой";
            case "Fill the lower part of hearts with water while underwater." -> "Заполняет нижнюю часть сердец водой, когда игрок находится под водой.";
            case "Water opacity" -> "Прозрачность воды";
            case "Opacity of the water inside hearts." -> "Прозрачность воды внутри сердец.";
            case "Rain droplets" -> "Капли дождя";
            case "Show animated droplets moving across filled hearts while directly exposed to rain." -> "Показывает анимированные капли внутри заполненных сердец, когда игрок находится под открытым дождём.";
            case "Droplet opacity" -> "Прозрачность капель";
            case "Opacity of rain droplets on the heart HUD." -> "Прозрачность дождевых капель на полосе здоровья.";
            case "Droplet speed" -> "Скорость капель";
            case "Movement speed of the rain droplets." -> "Скорость движения дождевых капель.";
            case "Droplet frequency" -> "Частота капель";
            case "Delay between random droplets. Lower values make droplets appear more often; twenty ticks equal one second." -> "Задержка между случайными каплями. Чем меньше значение, тем чаще появляются капли; двадцать тиков равны одной секунде.";
            // "Fire hearts" and "Fire Hearts" are separate cases with the same Russian result,
            // because only an exact, case-sensitive match selects a case.
            case "Fire hearts" -> "Огненные сердца";
            case "Show animated flames on hearts while the player is burning." -> "Показывает анимированное пламя на сердцах, пока игрок горит.";
            case "Fire animation speed" -> "Скорость анимации огня";
            case "Delay between flame frames in ticks. Lower values animate faster." -> "Задержка между кадрами пламени в тиках. Чем меньше значение, тем быстрее анимация.";
            case "Minimum fire opacity" -> "Минимальная видимость огня";
            case "Keeps the flame visible while the animated heart fades." -> "Не даёт пламени полностью исчезнуть при затухании анимированного сердца.";
            case "Flame above heart" -> "Пламя над сердцем";
            case "Draw the upper flame above the heart icon." -> "Рисует верхнюю часть пламени над значком сердца.";
            case "Flame inside heart" -> "Пламя внутри сердца";
            case "Draw the flame pixels inside the heart icon." -> "Рисует пламя внутри значка сердца.";
            case "Allow fire on normal red hearts." -> "Разрешает огонь на обычных красных сердцах.";
            case "Allow fire on poisoned green hearts." -> "Разрешает огонь на зелёных отравленных сердцах.";
            case "Allow red-pink fire while Regeneration is active." -> "Разрешает красно-розовый огонь во время регенерации.";
            case "Allow fire on withered hearts." -> "Разрешает огонь на сердцах иссушения.";
            case "Allow fire on frozen hearts." -> "Разрешает огонь на замёрзших сердцах.";
            case "Allow fire on golden absorption hearts." -> "Разрешает огонь на золотых сердцах поглощения.";
            case "Modded effect hearts" -> "Сердца модовых эффектов";
            case "Allow fire while a modded status effect is active." -> "Разрешает огонь при активном эффекте из другого мода.";
            case "Gradual frozen hearts" -> "Постепенное замерзание";
            case "Fade the vanilla frozen-heart layer in and out as the freeze meter changes." -> "Плавно проявляет и скрывает ванильный слой замёрзшего сердца вместе со шкалой замерзания.";
            case "Freezing speed" -> "Скорость замораживания";
            case "Controls how quickly frost becomes visible. 1.0 follows Minecraft's freeze progress exactly." -> "Определяет, как быстро становится виден лёд. Значение 1.0 точно следует прогрессу замерзания Minecraft.";
            case "Thawing speed" -> "Скорость размораживания";
            case "Controls how quickly frost disappears while warming up. 1.0 follows Minecraft's thaw progress exactly." -> "Определяет, как быстро исчезает лёд при согревании. Значение 1.0 точно следует прогрессу размораживания Minecraft.";
            case "Frozen overlay opacity" -> "Видимость ледяного слоя";
            case "Maximum opacity of the frozen-heart layer at full freeze." -> "Максимальная видимость ледяного слоя при полном замерзании.";
            case "Poison bubbles" -> "Пузырьки отравления";
            case "Show bubbles rising from health hearts while poisoned." -> "Показывает пузырьки, поднимающиеся от сердец во время отравления.";
            case "Colored fire" -> "Цветной огонь";
            case "Use green fire on poisoned hearts. Disable this to keep the normal red-orange flame." -> "Использует зелёный огонь на отравленных сердцах. Выключите, чтобы оставить обычное красно-оранжевое пламя.";
            case "Use red-pink fire while Regeneration is active. Disable this to keep the normal red-orange flame." -> "Использует красно-розовый огонь во время регенерации. Выключите, чтобы оставить обычное красно-оранжевое пламя.";
            case "Use black fire on withered hearts. Disable this to keep the normal red-orange flame." -> "Использует чёрный огонь на сердцах иссушения. Выключите, чтобы оставить обычное красно-оранжевое пламя.";
            case "Use icy-blue fire on frozen hearts. Disable this to keep the normal red-orange flame." -> "Использует ледяной голубой огонь на замёрзших сердцах. Выключите, чтобы оставить обычное красно-оранжевое пламя.";
            case "Use golden fire on absorption hearts. Disable this to keep the normal red-orange flame." -> "Использует золотой огонь на сердцах поглощения. Выключите, чтобы оставить обычное красно-оранжевое пламя.";
            case "Wither falling crumbs" -> "Осыпание сердец иссушения";
            case "Rarely let one or two tiny dark pixels break from the bottom of a wither heart, fall down and disappear." -> "Редко отделяет от нижней части сердца иссушения один или два тёмных пикселя, которые падают вниз и исчезают.";
            case "Absorption appearance" -> "Появление поглощения";
            case "Fade newly gained absorption hearts in instead of showing them instantly." -> "Плавно проявляет новые сердца поглощения вместо мгновенного появления.";
            case "Absorption fade duration" -> "Длительность появления";
            case "Duration of one absorption-heart fade in ticks." -> "Длительность появления одного сердца поглощения в тиках.";
            case "Absorption stagger" -> "Задержка между сердцами";
            case "Delay between several absorption hearts gained at the same time." -> "Задержка между несколькими сердцами поглощения, полученными одновременно.";
            case "Absorption start size" -> "Начальный размер";
            case "Initial size of newly appearing absorption hearts." -> "Размер сердца поглощения в начале анимации появления.";
            case "Absorption pop strength" -> "Сила увеличения";
            case "How strongly absorption hearts bounce while appearing." -> "Насколько сильно сердца поглощения увеличиваются и подпрыгивают при появлении.";
            case "Absorption rise distance" -> "Высота подъёма";
            case "How far absorption hearts rise into place while appearing." -> "Насколько высоко сердца поглощения поднимаются к своей позиции при появлении.";
            case "Absorption solar shine" -> "Солнечный блеск поглощения";
            case "Enable the slow moving shine across absorption hearts." -> "Включает медленно движущийся блик на сердцах поглощения.";
            case "Solar shine speed" -> "Скорость солнечного блика";
            case "Movement speed of the absorption-heart shine." -> "Скорость движения блика по сердцам поглощения.";
            case "Solar shine strength" -> "Яркость солнечного блика";
            case "Brightness of the absorption-heart shine." -> "Яркость блика на сердцах поглощения.";
            case "Regeneration wave" -> "Волна регенерации";
            case "Enable the custom regeneration shine and heart bounce." -> "Включает особый блик регенерации и подпрыгивание сердца.";
            case "Critical heartbeat" -> "Критическое сердцебиение";
            // Different English labels may share one Russian result. "Respawn HUD" and "Respawn
            // HUD reveal" both give "HUD после возрождения", so a caller cannot recover the
            // English label from the returned text.
            case "Respawn HUD" -> "HUD после возрождения";
            case "Game mode transition" -> "Смена режима игры";
            case "Low-health pulse" -> "Пульсация при низком здоровье";
            case "Pulse the remaining hearts at four health points or lower." -> "Пульсирует оставшимися сердцами при четырёх единицах здоровья или ниже.";
            case "Danger heartbeat" -> "Сердцебиение рядом с опасностью";
            case "Make the last filled heart beat faster at low health when a hostile mob is nearby." -> "Последнее заполненное сердце пульсирует быстрее при низком здоровье, если рядом находится враждебный моб.";
            case "Damage crack" -> "Трещина от урона";
            case "Animate a crack that quickly grows across the damaged heart and fades away." -> "Быстро проявляет пиксельную трещину на повреждённом сердце, а затем плавно скрывает её.";
            case "Totem heart rebuild" -> "Сборка сердец после тотема";
            case "After using a Totem of Undying, golden particles gather back into the surviving health and absorption hearts." -> "После срабатывания тотема бессмертия золотые частицы собираются обратно в оставшиеся сердца здоровья и поглощения.";
            case "Totem rebuild duration" -> "Длительность сборки";
            case "Duration of one heart rebuild in ticks. Twenty ticks equal one second." -> "Длительность сборки одного сердца в тиках. Двадцать тиков равны одной секунде.";
            // This label and "Absorption stagger" both return "Задержка между сердцами". Only the
            // English text tells the two settings apart.
            case "Totem heart stagger" -> "Задержка между сердцами";
            case "Delay between hearts during the totem rebuild animation." -> "Задержка между сердцами во время анимации сборки после тотема.";
            case "Particles per heart" -> "Частиц на сердце";
            case "Number of golden particles used to rebuild each visible heart." -> "Количество золотых частиц, собирающих каждое видимое сердце.";
            case "Totem particle spread" -> "Разброс частиц";
            case "Starting spread of the golden particles around each heart, in HUD pixels." -> "Начальный разброс золотых частиц вокруг каждого сердца в пикселях интерфейса.";
            case "No-damage combo glow" -> "Свечение комбо без урона";
            case "Give filled hearts a noticeable golden glow after enough hits or kills without taking damage." -> "Даёт заполненным сердцам заметное золотое свечение после серии ударов или убийств без получения урона.";
            case "Kills required" -> "Убийств для свечения";
            case "Number of kills without taking damage required to activate the glow. Zero disables the kill trigger." -> "Количество убийств без получения урона для включения свечения. Ноль отключает запуск от убийств.";
            case "Hits required" -> "Ударов для свечения";
            case "Number of attacks on living targets without taking damage required to activate the glow. Zero disables the hit trigger." -> "Количество атак по живым целям без получения урона для включения свечения. Ноль отключает запуск от ударов.";
            case "Combo glow brightness" -> "Яркость свечения комбо";
            case "Brightness of the golden combo glow. The default value is clearly visible without recoloring the hearts." -> "Яркость золотого свечения комбо. Значение по умолчанию хорошо заметно, но не перекрашивает сердца полностью.";
            case "Combo glow pulse speed" -> "Скорость пульсации свечения";
            case "Speed of the slow breathing motion in the golden glow. Zero keeps the glow steady." -> "Скорость медленной пульсации золотого свечения. Ноль оставляет свечение неподвижным.";
            case "Combo glow fade duration" -> "Плавность появления свечения";
            case "Time in ticks used to fade the combo glow in and out after activation or damage." -> "Время плавного появления и исчезновения свечения после активации или получения урона, в тиках.";
            case "Respawn HUD reveal" -> "HUD после возрождения";
            case "Reveal health hearts one after another after respawning." -> "После возрождения последовательно проявляет сердца слева направо.";
            case "Respawn reveal speed" -> "Скорость появления после возрождения";
            case "Speed of the sequential heart reveal after respawning. Higher values are faster." -> "Скорость последовательного появления сердец после возрождения. Чем выше значение, тем быстрее анимация.";
            case "Game mode HUD transition" -> "Анимация смены режима игры";
            case "Dissolve hearts when entering creative mode and rebuild them when returning to survival." -> "Растворяет сердца при переходе в креатив и последовательно собирает их при возвращении в выживание.";
            case "Game mode transition speed" -> "Скорость смены режима";
            case "Speed of the heart HUD transition when changing game mode. Higher values are faster." -> "Скорость анимации HUD при смене режима игры. Чем выше значение, тем быстрее анимация.";
            case "Full-health shine" -> "Блик полного здоровья";
            case "Play one shine across the row when health becomes full." -> "Проводит один блик по ряду, когда здоровье полностью восстанавливается.";
            case "Health shine duration" -> "Длительность блика здоровья";
            case "Duration of the full-health shine in ticks." -> "Длительность блика полного здоровья в тиках.";
            case "Health shine strength" -> "Яркость блика здоровья";
            case "Brightness of the full-health shine." -> "Яркость блика полного здоровья.";
            case "Smooth armor shift" -> "Плавное смещение брони";
            // Unlike most descriptions, this English sentence has no final period, and neither
            // does the one for armor shift speed. A caller must pass it exactly as written here to
            // get the Russian text.
            case "Smoothly move the armor bar when absorption changes the heart HUD height" -> "Плавно сдвигает полосу брони, когда поглощение меняет высоту сердец";
            case "Armor shift speed" -> "Скорость смещения брони";
            case "Controls how quickly the armor bar moves between heart rows" -> "Определяет скорость перемещения полосы брони между рядами сердец";
            case "Full-armor shine" -> "Блик полной брони";
            case "Play a silver shine after a complete four-piece armor set is equipped." -> "Проводит серебряный блик после надевания полного комплекта из четырёх частей брони.";
            case "Armor shine duration" -> "Длительность блика брони";
            case "Duration of the silver armor shine in ticks." -> "Длительность серебряного блика брони в тиках.";
            case "Armor shine strength" -> "Яркость блика брони";
            case "Brightness of the silver shine across armor icons." -> "Яркость серебряного блика на значках брони.";
            case "Experience level wave" -> "Волна уровня опыта";
            case "Play a moving wave across the experience bar when a configured level milestone is reached." -> "Проводит движущуюся волну по полосе опыта при достижении настроенного уровня.";
            case "Level interval" -> "Интервал уровней";
            case "Play the wave every N levels. The default value of five triggers at levels 5, 10, 15, 20, and so on." -> "Проигрывает волну каждые N уровней. Значение по умолчанию 5 запускает её на уровнях 5, 10, 15, 20 и далее.";
            case "Minimum trigger level" -> "Минимальный уровень запуска";
            case "Do not play the wave before this level. The reached level must also match the selected interval." -> "Не проигрывает волну раньше этого уровня. Достигнутый уровень также должен соответствовать выбранному интервалу.";
            case "Wave speed" -> "Скорость волны";
            case "Movement speed of the experience wave. One keeps the original speed; higher values are faster." -> "Скорость движения волны опыта. Значение 1 сохраняет исходную скорость; большие значения ускоряют эффект.";
            case "Wave brightness" -> "Яркость волны";
            case "Brightness and opacity of the experience wave." -> "Яркость и прозрачность волны опыта.";
            case "Trail length" -> "Длина следа";
            case "Length of the green trail behind the bright wave head, in GUI pixels." -> "Длина зелёного следа за яркой головной частью волны в пикселях интерфейса.";
            // These two fragments keep their surrounding spaces so they can be joined around
            // numbers. Example: "Every " + "5" + " levels; minimum level " + "10", translated
            // piece by piece, becomes "Каждые 5 уровней; минимальный уровень 10".
            case "Every " -> "Каждые ";
            case " levels; minimum level " -> " уровней; минимальный уровень ";
            // Any label without a case comes back unchanged, including a reworded or differently
            // cased label. Non-null input therefore always yields non-null text to display.
            default -> english;
        };
    }
}
