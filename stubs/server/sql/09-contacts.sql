-- Contact books of the server stand-in. kind: gov 政府部门, company 物业企业,
-- committee 业主委员会, street 街道办事处, community 社区; belong: the unit's district (see 02-accounts.sql).
CREATE TABLE contact_unit (
  id INT PRIMARY KEY,
  kind VARCHAR(10) NOT NULL,
  belong VARCHAR(4) NOT NULL,
  company_name VARCHAR(80) NOT NULL
);

CREATE TABLE contact_person (
  id INT AUTO_INCREMENT PRIMARY KEY,
  unit_id INT NOT NULL,
  name VARCHAR(40) NOT NULL,
  phone VARCHAR(20) NOT NULL
);

INSERT INTO contact_unit (id, kind, belong, company_name) VALUES
(1, 'gov', '1', '平顶山市住房和城乡建设局'),
(2, 'gov', '2', '新华区住房和城乡建设局'),
(3, 'gov', '2', '新华区城市管理局'),
(4, 'gov', '3', '卫东区住房和城乡建设局'),
(5, 'gov', '3', '卫东区城市管理局'),
(6, 'company', '2', '平顶山市安居物业服务有限公司'),
(7, 'company', '2', '新华区华信物业有限公司'),
(8, 'company', '3', '平顶山市鹰城物业管理有限公司'),
(9, 'company', '3', '卫东区安居物业服务有限公司'),
(10, 'committee', '2', '光华小区业主委员会'),
(11, 'committee', '2', '园林小区业主委员会'),
(12, 'committee', '3', '建设路小区业主委员会'),
(13, 'committee', '3', '光华苑小区业主委员会'),
(14, 'street', '2', '矿工路街道办事处'),
(15, 'street', '2', '西市场街道办事处'),
(16, 'street', '3', '光明路街道办事处'),
(17, 'street', '3', '东工人镇街道办事处'),
(18, 'community', '2', '曙光街社区居委会'),
(19, 'community', '2', '中兴路社区居委会'),
(20, 'community', '3', '建设路社区居委会'),
(21, 'community', '3', '曙光社区居委会');

INSERT INTO contact_person (unit_id, name, phone) VALUES
(1, '王建国', '0375-2000001'),
(3, '高峰', '0375-2210301'),
(3, '郭静', '0375-2210302'),
(4, '冯丽', '0375-3210401'),
(5, '马超', '0375-3210501'),
(7, '何军', '13900000701'),
(7, '林燕', '13900000702'),
(8, '刘洋', '13900000011'),
(9, '罗斌', '13900000901'),
(11, '宋佳', '13900001101'),
(12, '赵敏', '13900000004'),
(13, '唐磊', '13900001301'),
(15, '韩梅', '0375-2211501'),
(16, '吴芳', '13900000007'),
(17, '曹阳', '0375-3211701'),
(19, '许倩', '0375-2211901'),
(20, '郑强', '13900000008'),
(21, '邓辉', '0375-3212101');

-- more than a page of people for the first district-2 unit of each kind
INSERT INTO contact_person (unit_id, name, phone)
SELECT u.id, SUBSTRING('王李张刘陈杨赵黄周吴孙胡', x, 1) || SUBSTRING('明华军丽强芳', MOD(x, 6) + 1, 1),
       '139' || LPAD(CAST(u.id * 100 + x AS VARCHAR), 8, '0')
FROM contact_unit u, SYSTEM_RANGE(1, 12)
WHERE u.id IN (2, 6, 10, 14, 18)
ORDER BY u.id, x;
